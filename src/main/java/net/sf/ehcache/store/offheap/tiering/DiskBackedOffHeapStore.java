/*
 * Tiered store whose authority is the disk tier; every operation follows TieredStore.
 */
package net.sf.ehcache.store.offheap.tiering;

import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;

public class DiskBackedOffHeapStore extends TieredStore {
  public DiskBackedOffHeapStore(Store front, Store disk, LuceneIndexedSearchManager searchManager) {
    super(front, disk, searchManager);
  }
}
