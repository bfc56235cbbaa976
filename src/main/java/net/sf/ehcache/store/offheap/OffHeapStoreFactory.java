/*
 * Wraps a ConcurrentOffHeapPinnableClockCache of Serializable keys and Element values in a minimal
 * Store. The public entry points first choose a page source, then a storage-engine factory: either
 * a pinnable buffer engine carrying thief and victim flags, or a restartable engine that logs to
 * the restart store. The private create then layers search listening on that factory when a search
 * manager is given, and builds the map from it. Each store encodes keys and values with a
 * SerializablePortability of its own.
 */
package net.sf.ehcache.store.offheap;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.OffHeapPinnableClockCache;
import com.symelia.offheapstore.pinning.PinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.pinning.concurrent.ConcurrentOffHeapPinnableClockCache;
import com.symelia.offheapstore.storage.listener.ListenableStorageEngine;
import com.symelia.offheapstore.storage.portability.SerializablePortability;
import com.symelia.offheapstore.storage.restartable.LinkedNodePortability;
import com.symelia.offheapstore.storage.restartable.RestartablePinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.restartable.RestartablePinnableStorageEngine;
import com.symelia.offheapstore.util.Factory;

import java.io.Serializable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.SearchException;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.StoreQuery;
import net.sf.ehcache.store.offheap.pool.OffHeapPool;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;
import net.sf.ehcache.store.restartability.EhcacheRestartability;

/**
 * Builds stores over the pinnable concurrent off-heap cache. Pages come from the pool, or, for a
 * cache with its own off-heap size, from a page source of that size. A searchable cache's storage
 * engines report their writes to the search manager.
 */
public final class OffHeapStoreFactory {
  private static final int PAGE_SIZE = 4096;

  // a cache tier may be stolen from; an authority steals
  public static Store createCache(Cache cache, OffHeapPool pool, LuceneIndexedSearchManager searchManager) {
    return create(cache, pageSource(cache, pool), searchManager, false, true);
  }

  public static Store createAuthority(Cache cache, OffHeapPool pool, LuceneIndexedSearchManager searchManager) {
    return create(cache, pageSource(cache, pool), searchManager, true, false);
  }

  /**
   * The restartable path takes no thief or victim flags; synchronousWrites is passed unchanged to
   * the restartable engine factory.
   */
  public static Store createRestartableAuthority(EhcacheRestartability restartability, Cache cache, OffHeapPool pool,
                                                 LuceneIndexedSearchManager searchManager, boolean synchronousWrites) {
    return createRestartable(restartability, cache, pageSource(cache, pool), searchManager, synchronousWrites);
  }

  public static Store create(Cache cache, PageSource source, LuceneIndexedSearchManager searchManager, boolean thief, boolean victim) {
    final SerializablePortability portability = new SerializablePortability();
    // One portability instance encodes both keys and values, and the private create hands the same
    // instance to the search wrapper.
    return create(cache, PinnableOffHeapBufferStorageEngine.<Serializable, Element>createFactory(source, PAGE_SIZE, portability, portability,
        thief, victim), portability, searchManager);
  }

  public static Store createRestartable(EhcacheRestartability restartability, Cache cache, PageSource source,
                                        LuceneIndexedSearchManager searchManager, boolean synchronousWrites) {
    final SerializablePortability portability = new SerializablePortability();
    // Mappings are logged under the cache's name and pin state under that name with "-pinned"
    // appended; the inner buffer engine stores each value as a linked node encoded around the same
    // portability.
    return create(cache, RestartablePinnableStorageEngine.createFactory(cache.getName(), cache.getName() + "-pinned",
        restartability.getRestartStore(), RestartablePinnableOffHeapBufferStorageEngine.createRestartableFactory(source, PAGE_SIZE,
            portability, new LinkedNodePortability<Element>(portability)), synchronousWrites), portability, searchManager);
  }

  private static <T extends ListenableStorageEngine<Serializable, Element>> Store create(Cache cache, Factory<T> engineFactory,
      SerializablePortability portability, LuceneIndexedSearchManager searchManager) {
    // Without a search manager the factory is used as given; otherwise the manager wraps it so
    // each engine it creates reports its writes to the manager, decoded with the portability,
    // along with the cache configuration.
    final Factory<T> engines = searchManager == null ? engineFactory
        : searchManager.newSearchStorageEngineListeningFactory(engineFactory, portability, cache.getCacheConfiguration());
    final ConcurrentOffHeapPinnableClockCache<Serializable, Element> map =
        new ConcurrentOffHeapPinnableClockCache<Serializable, Element>(OffHeapPinnableClockCache.createFactory(engines));
    return new Store() {
      @Override
      public boolean put(Element element) {
        // True only when no earlier mapping existed for the key; replacing a value returns false.
        // A key that is not Serializable fails the cast.
        return map.put((Serializable) element.getObjectKey(), element) == null;
      }

      @Override
      public Element get(Object key) {
        return map.get(key);
      }

      @Override
      public Element remove(Object key) {
        return map.remove(key);
      }

      @Override
      public int getSize() {
        return map.size();
      }

      @Override
      public Results executeQuery(StoreQuery query) {
        // Always throws: queries are answered by the TieredStore in front, which sends them to its
        // search manager.
        throw new SearchException("An off-heap tier is searched through the store in front of it");
      }
    };
  }

  private static PageSource pageSource(Cache cache, OffHeapPool pool) {
    // A non-null pool wins and its pages are shared with the pool's other caches; without one, a
    // new page source sized by the cache's maxBytesLocalOffHeap gives this cache pages of its own.
    return pool != null ? pool.getPageSource() : new PageSource(cache.getCacheConfiguration().getMaxBytesLocalOffHeap());
  }
}
