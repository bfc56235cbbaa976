package com.symelia.frs.log;

import java.nio.ByteBuffer;

/**
 * Declares a record's lsn and lowest lsn with setters, plus its payload buffers.
 */
public interface LogRecord {
  long getLsn();

  long getLowestLsn();
  
  void updateLsn(long lsn);

  void setLowestLsn(long lsn);

  ByteBuffer[] getPayload();
}
