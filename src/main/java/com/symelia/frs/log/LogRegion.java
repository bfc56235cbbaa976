package com.symelia.frs.log;

/**
 * Declares an iterable group of log records that can report its lowest lsn.
 */
public interface LogRegion extends Iterable<LogRecord> {
  long getLowestLsn();
}
