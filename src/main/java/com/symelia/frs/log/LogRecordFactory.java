package com.symelia.frs.log;

import java.nio.ByteBuffer;

public interface LogRecordFactory {

  /**
   * Builds a log record from its lowest lsn, payload buffers and lsn listener.
   */
  LogRecord createLogRecord(long lowestLsn, ByteBuffer[] payload, LSNEventListener listener);
  
}
