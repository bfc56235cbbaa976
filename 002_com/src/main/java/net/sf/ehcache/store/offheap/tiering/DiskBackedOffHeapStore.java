package net.sf.ehcache.store.offheap.tiering;

import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;

/**
 * A heap or off-heap tier in front of the disk tier, which is the authority.
 */
public class DiskBackedOffHeapStore extends TieredStore {
  public DiskBackedOffHeapStore(Store front, Store disk, LuceneIndexedSearchManager searchManager) {
    super(front, disk, searchManager);
  }
}
