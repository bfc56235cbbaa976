// Stand-in for the off-heap store: hands out direct buffers up to a byte capacity.
package com.symelia.offheapstore.paging;

import java.nio.ByteBuffer;

public class PageSource {

  private long available;

  public PageSource(long capacityBytes) {
    available = capacityBytes;
  }

  public synchronized ByteBuffer allocate(int size) {
    if (size > available) {
      return null;
    }
    available -= size;
    return ByteBuffer.allocateDirect(size);
  }

  public synchronized void free(ByteBuffer buffer) {
    available += buffer.capacity();
  }
}
