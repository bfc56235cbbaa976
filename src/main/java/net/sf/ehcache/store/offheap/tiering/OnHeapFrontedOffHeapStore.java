/*
 * Tiered store with the heap store as front and the off-heap store as authority; every operation
 * follows TieredStore.
 */
package net.sf.ehcache.store.offheap.tiering;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;

public class OnHeapFrontedOffHeapStore extends TieredStore {
  public OnHeapFrontedOffHeapStore(CacheConfiguration config, Store heap, Store offHeap, LuceneIndexedSearchManager searchManager) {
    super(heap, offHeap, searchManager);
  }
}
