// Stand-in for the off-heap store: what the restartable layer reads from the engine below it.
package com.symelia.offheapstore.storage.restartable;

import java.nio.ByteBuffer;

public interface RestartableDelegateStorageEngine {
  int deriveMetadata(long encoding);

  ByteBuffer readBinaryKey(long encoding);

  ByteBuffer readBinaryValue(long encoding);
}
