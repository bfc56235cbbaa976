// Stand-in for the off-heap store: the pinnable concurrent off-heap cache that the stores create.
package com.symelia.offheapstore.pinning.concurrent;

import com.symelia.offheapstore.pinning.PinnableSegment;
import com.symelia.offheapstore.util.Factory;

public class ConcurrentOffHeapPinnableClockCache<K, V> extends AbstractPinnableConcurrentOffHeapCache<K, V> {

  public ConcurrentOffHeapPinnableClockCache(Factory<? extends PinnableSegment<K, V>> segmentFactory) {
    super(segmentFactory, false);
  }

  public ConcurrentOffHeapPinnableClockCache(Factory<? extends PinnableSegment<K, V>> segmentFactory, int concurrency) {
    super(segmentFactory, concurrency, false);
  }
}
