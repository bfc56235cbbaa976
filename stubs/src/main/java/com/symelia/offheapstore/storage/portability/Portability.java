// Stand-in for the off-heap store: turns objects into bytes and back.
package com.symelia.offheapstore.storage.portability;

import java.nio.ByteBuffer;

public interface Portability<T> {
  ByteBuffer encode(T object);

  T decode(ByteBuffer buffer);
}
