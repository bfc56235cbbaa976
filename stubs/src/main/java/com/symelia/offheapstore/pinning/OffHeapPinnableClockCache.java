// Stand-in for the off-heap store: the segment that the off-heap caches are made of.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.storage.StorageEngine;
import com.symelia.offheapstore.util.Factory;

public class OffHeapPinnableClockCache<K, V> extends AbstractPinnableOffHeapClockCache<K, V> {

  public static <K, V> Factory<OffHeapPinnableClockCache<K, V>> createFactory(final Factory<? extends StorageEngine<K, V>> engineFactory) {
    return new Factory<OffHeapPinnableClockCache<K, V>>() {
      @Override
      public OffHeapPinnableClockCache<K, V> newInstance() {
        return new OffHeapPinnableClockCache<K, V>(engineFactory.newInstance());
      }
    };
  }

  public OffHeapPinnableClockCache(StorageEngine<K, V> storageEngine) {
    super(storageEngine);
  }
}
