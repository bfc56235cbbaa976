// Stand-in for the off-heap store: hands out direct buffers up to a byte capacity.
package com.symelia.offheapstore.paging;

import java.nio.ByteBuffer;

public class PageSource {

  private final long capacity;
  private long used;

  public PageSource(long capacityBytes) {
    this.capacity = capacityBytes;
  }

  public synchronized ByteBuffer allocate(int size) {
    if (used + size > capacity) {
      return null;
    }
    used += size;
    return ByteBuffer.allocateDirect(size);
  }

  public synchronized void free(ByteBuffer buffer) {
    used -= buffer.capacity();
  }
}
