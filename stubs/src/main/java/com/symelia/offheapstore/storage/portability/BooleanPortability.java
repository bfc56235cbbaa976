// Stand-in for the off-heap store: a boolean as one byte.
package com.symelia.offheapstore.storage.portability;

import java.nio.ByteBuffer;

public final class BooleanPortability implements Portability<Boolean> {

  public static final BooleanPortability INSTANCE = new BooleanPortability();

  @Override
  public ByteBuffer encode(Boolean object) {
    return ByteBuffer.wrap(new byte[] {(byte) (object ? 1 : 0)});
  }

  @Override
  public Boolean decode(ByteBuffer buffer) {
    return buffer.get() != 0;
  }
}
