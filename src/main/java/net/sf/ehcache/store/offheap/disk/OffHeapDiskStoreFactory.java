/*
 * Delegates to OffHeapStoreFactory with a new page source of DISK_TIER_BYTES for every store
 * built, so disk tiers never share pages with each other or with an off-heap pool. The plain tier
 * is a thief but not a victim, and createPersistent builds exactly what create does.
 */
package net.sf.ehcache.store.offheap.disk;

import com.symelia.offheapstore.paging.PageSource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.offheap.OffHeapStoreFactory;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;
import net.sf.ehcache.store.restartability.EhcacheRestartability;

/**
 * Builds the disk tier, the authority of a disk-backed cache, over the same storage engines as the
 * off-heap tier, each cache with pages of its own.
 */
public final class OffHeapDiskStoreFactory {
  /**
   * 64 × 1024 × 1024 = 67,108,864 bytes per disk tier.
   */
  private static final long DISK_TIER_BYTES = 64L * 1024 * 1024;

  public static Store create(Cache cache, Pool<PoolableStore> onDiskPool, LuceneIndexedSearchManager searchManager) {
    return OffHeapStoreFactory.create(cache, new PageSource(DISK_TIER_BYTES), searchManager, true, false);
  }

  public static Store createPersistent(Cache cache, Pool<PoolableStore> onDiskPool, LuceneIndexedSearchManager searchManager) {
    return create(cache, onDiskPool, searchManager);
  }

  public static Store createRestartable(EhcacheRestartability restartability, Cache cache, Pool<PoolableStore> onDiskPool,
                                       boolean synchronousWrites, LuceneIndexedSearchManager searchManager) {
    // Same fixed size, with the restartable engine logging under the cache's name.
    return OffHeapStoreFactory.createRestartable(restartability, cache, new PageSource(DISK_TIER_BYTES), searchManager, synchronousWrites);
  }
}
