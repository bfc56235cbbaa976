// Stand-in for the off-heap store: a cache whose keys can be pinned against eviction.
package com.symelia.offheapstore.pinning;

public interface PinnableCache<K, V> {
  boolean isPinned(Object key);

  void setPinning(K key, boolean pinned);

  void unpinAll();
}
