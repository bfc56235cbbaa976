/*
 * Builds the layered store for each cache and hands out write-behind, transaction ID and soft-lock
 * services, all tied to one restartability instance per feature manager. createStore checks a
 * cache's off-heap size against the license limit and lets basicCreateStore pick a non-persistent,
 * persistent or restartable layout from the persistence strategy and overflow flags. It commits
 * the usage only after the store exists. Caches without their own off-heap byte size share one
 * pool per cache manager, kept in a static map and sized from the manager's budget minus the
 * caches' own shares. A search manager is created for the first searchable cache and is started
 * and shut down together with restartability.
 */
package net.sf.ehcache;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.util.WeakIdentityHashMap;

import java.util.Iterator;
import java.util.Map;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.InvalidConfigurationException;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;
import net.sf.ehcache.store.MemoryOnlyStore;
import net.sf.ehcache.store.MemoryStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.heap.RestartableHeapOnlyStore;
import net.sf.ehcache.store.offheap.OffHeapStoreFactory;
import net.sf.ehcache.store.offheap.configuration.HeuristicPoolConfiguration;
import net.sf.ehcache.store.offheap.disk.OffHeapDiskStoreFactory;
import net.sf.ehcache.store.offheap.pool.OffHeapPool;
import net.sf.ehcache.store.offheap.pool.impl.OffHeapPoolEvictorImpl;
import net.sf.ehcache.store.offheap.pool.impl.OffHeapPoolImpl;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;
import net.sf.ehcache.store.offheap.tiering.DiskBackedOffHeapStore;
import net.sf.ehcache.store.offheap.tiering.OnHeapFrontedOffHeapStore;
import net.sf.ehcache.store.restartability.EhcacheRestartability;
import net.sf.ehcache.store.restartability.RestartableSoftLockManager;
import net.sf.ehcache.transaction.SoftLockFactory;
import net.sf.ehcache.transaction.SoftLockManager;
import net.sf.ehcache.transaction.SoftLockManagerImpl;
import net.sf.ehcache.transaction.TransactionIDFactory;
import net.sf.ehcache.transaction.TransactionIDFactoryImpl;
import net.sf.ehcache.writer.writebehind.RestartableWriteBehindQueueManager;
import net.sf.ehcache.writer.writebehind.WriteBehind;

import org.quarorio.ehcachedx.util.Vm;
import org.quarorio.license.LicenseException;
import org.quarorio.license.ehcache.LicenseManager;

public class EnterpriseFeaturesManager implements FeaturesManager {
  /**
   * Holds one off-heap pool per cache manager, shared by all instances of this class; every read
   * and write of the map synchronizes on the map itself.
   */
  private static final WeakIdentityHashMap<CacheManager, OffHeapPool> OFFHEAP_POOLS  = new WeakIdentityHashMap<CacheManager, OffHeapPool>();

  private final EhcacheRestartability restartability;
  private final CacheManager cacheManager;
  private final PageSource pageSource;

  // created if necessary
  private volatile LuceneIndexedSearchManager luceneIndexedSearchManager;

  /**
   * When the system property net.sf.ehcache.search.useOffheapIndex is set, the search index takes
   * its pages from the manager-wide off-heap pool, so a manager-level maxBytesLocalOffHeap is
   * mandatory. Otherwise pageSource stays null and is passed on as null to the search manager.
   */
  public EnterpriseFeaturesManager(CacheManager cacheManager) {
    this.cacheManager = cacheManager;
    this.restartability = new EhcacheRestartability(cacheManager);

    if (Boolean.getBoolean("net.sf.ehcache.search.useOffheapIndex")) {
      if (!cacheManager.getConfiguration().isMaxBytesLocalOffHeapSet()) {
        throw new InvalidConfigurationException("To use offheap search index you must configure a cacheManager level maxBytesLocalOffHeap");
      }
      pageSource = getOrCreateCacheManagerOffHeapPool(cacheManager).getPageSource();
    } else {
      pageSource = null;
    }
  }

  /**
   * Checking and creating under the map lock keeps two callers from building two pools for one
   * manager. Usage is verified before the pool is built and committed only after it is stored, so
   * a failed verification leaves neither a pool nor committed usage.
   */
  private OffHeapPool getOrCreateCacheManagerOffHeapPool(CacheManager cacheManager) {
    synchronized (OFFHEAP_POOLS) {
      OffHeapPool pool = OFFHEAP_POOLS.get(cacheManager);
      if (pool == null) {
        HeuristicPoolConfiguration poolConfig = getPoolConfig(cacheManager);
        // The amount counted against the license is the pool's maximum size, which is the
        // manager's off-heap budget left over after the caches that set their own sizes.
        long size = poolConfig.getMaximumSize();
        LicenseManager.verifyOffHeapUsage(cacheManager, null, size);

        pool = new OffHeapPoolImpl(poolConfig, new OffHeapPoolEvictorImpl());

        OFFHEAP_POOLS.put(cacheManager, pool);
        LicenseManager.commitOffHeapUsage(cacheManager, null, size);
      }
      return pool;
    }
  }

  @Override
  public synchronized void startup() {
    // The search manager exists here only if a searchable cache's store was already created, so
    // only then is it started.
    if (luceneIndexedSearchManager != null) {
      this.luceneIndexedSearchManager.startup();
    }
    restartability.startup();
  }

  @Override
  public synchronized void dispose() {
    // Shuts down in the reverse order of startup: restartability first, then the search index.
    restartability.shutdown();
    if (luceneIndexedSearchManager != null) {
      luceneIndexedSearchManager.shutdown();
    }
  }

  @Override
  public synchronized Store createStore(Cache cache, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool) {
    final CacheConfiguration cacheConfig = cache.getCacheConfiguration();
    // Only caches that overflow to off-heap are checked. Their size is either a percentage of the
    // manager's off-heap budget or the cache's own byte setting. A LicenseException is rethrown as
    // a CacheException that keeps only its message.
    long offHeapSize = 0;
    if (cacheConfig.isOverflowToOffHeap()) {
      offHeapSize = getOffHeapSize(cache.getCacheConfiguration(), cache.getCacheManager().getConfiguration().getMaxBytesLocalOffHeap());
      try {
        LicenseManager.verifyOffHeapUsage(cache.getCacheManager(), cache.getName(), offHeapSize);
      } catch (LicenseException e) {
        throw new CacheException(e.getMessage());
      }
    }

    // Usage is committed only once the store has been built, so a failure while building it
    // commits nothing. A size of 0 also commits nothing.
    Store store = basicCreateStore(cache, onHeapPool, onDiskPool);

    if (offHeapSize > 0) {
      LicenseManager.commitOffHeapUsage(cache.getCacheManager(), cache.getName(), offHeapSize);
    }

    return store;
  }

  private Store basicCreateStore(Cache cache, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool) {
    final LuceneIndexedSearchManager searchManager;
    // Non-searchable caches pass a null search manager down to the store factories.
    if (cache.isSearchable()) {
      searchManager = getOrCreateSearchManager();
    } else {
      searchManager = null;
    }

    final CacheConfiguration config = cache.getCacheConfiguration();
    PersistenceConfiguration persistence = config.getPersistenceConfiguration();
    if (persistence == null) {
      // No explicit strategy -> default strategy of disk-persistence follows the various 'overflow' flags
      if (isDiskPersistent(config)) {
        return createPersistentStore(cache, searchManager, onHeapPool, onDiskPool);
      } else {
        return createNonPersistentStore(cache, searchManager, onHeapPool, onDiskPool);
      }
    } else {
      // LOCALTEMPSWAP behaves like having no persistence configuration, where the disk-persistent
      // flag decides. DISTRIBUTED and any unknown strategy end in an AssertionError.
      switch (persistence.getStrategy()) {
        case NONE: return createNonPersistentStore(cache, searchManager, onHeapPool, onDiskPool);
        case LOCALTEMPSWAP: {
          if (isDiskPersistent(config)) {
            return createPersistentStore(cache, searchManager, onHeapPool, onDiskPool);
          } else {
            return createNonPersistentStore(cache, searchManager, onHeapPool, onDiskPool);
          }
        }
        case LOCALRESTARTABLE: {
          // The synchronousWrites flag from the persistence configuration is passed unchanged to
          // the restartable factories and the restartable heap store.
          boolean synchronousWrites = persistence.getSynchronousWrites();
          return createRestartableStore(restartability, cache, onHeapPool, onDiskPool, synchronousWrites, searchManager);
        }
        case DISTRIBUTED: throw new AssertionError();
        default: throw new AssertionError();
      }
    }
  }

  /**
   * Multiplying before dividing keeps integer division from dropping the fraction. For example, a
   * budget of 1,000,000,000 bytes at 25 percent gives 1,000,000,000 * 25 / 100 = 250,000,000.
   * Without a percentage, the cache's byte setting is returned as it is.
   */
  private static long getOffHeapSize(CacheConfiguration cacheConfig, long cacheManagerOffHeapBytes) {
    if (cacheConfig.isMaxBytesLocalOffHeapPercentageSet()) {
      return cacheManagerOffHeapBytes * cacheConfig.getMaxBytesLocalOffHeapPercentage() / 100L;
    } else {
      return cacheConfig.getMaxBytesLocalOffHeap();
    }
  }

  /**
   * There is no lock of its own here, but its only caller path runs through the synchronized
   * createStore, so each feature manager ends up with a single search manager.
   */
  private LuceneIndexedSearchManager getOrCreateSearchManager() {
    if (luceneIndexedSearchManager == null) {
      luceneIndexedSearchManager = new LuceneIndexedSearchManager(cacheManager.getDiskStorePathManager(), pageSource);
    }
    return luceneIndexedSearchManager;
  }

  /**
   * Two flags give four layouts. With disk and off-heap: an on-heap tier over an off-heap cache
   * tier, backed by a disk store. With disk only: a memory store over disk. With off-heap only:
   * on-heap over an off-heap authority. With neither: a memory-only store. In the three-tier case
   * the off-heap middle tier gets no search manager; the disk tier carries it.
   */
  private Store createNonPersistentStore(Cache cache, LuceneIndexedSearchManager searchManager, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool) {
    final CacheConfiguration config = cache.getCacheConfiguration();
    if (config.isOverflowToDisk()) {
      if (config.isOverflowToOffHeap()) {
        return new DiskBackedOffHeapStore(new OnHeapFrontedOffHeapStore(config, MemoryStore.create(cache, onHeapPool), OffHeapStoreFactory.createCache(cache, getOffHeapPool(cache), null), null), OffHeapDiskStoreFactory.create(cache, onDiskPool, searchManager), searchManager);
      } else {
        //standard dual tier store
        return new DiskBackedOffHeapStore(MemoryStore.create(cache, onHeapPool), OffHeapDiskStoreFactory.create(cache, onDiskPool, searchManager), searchManager);
      }
    } else {
      // Non-persistent store with overflow-to-disk as false
      if (config.isOverflowToOffHeap()) {
        //on heap fronted off heap store
        return new OnHeapFrontedOffHeapStore(config, MemoryStore.create(cache, onHeapPool), OffHeapStoreFactory.createAuthority(cache, getOffHeapPool(cache), searchManager), searchManager);
      } else {
        //plain old memory store
        return MemoryOnlyStore.create(cache, onHeapPool);
      }
    }
  }

  /**
   * Disk-persistent caches get a persistent disk tier whatever overflowToDisk says. The off-heap
   * middle tier is added only when off-heap overflow is on.
   */
  private Store createPersistentStore(Cache cache, LuceneIndexedSearchManager searchManager, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool) {
    final CacheConfiguration config = cache.getCacheConfiguration();
    if (config.isOverflowToOffHeap()) {
      return new DiskBackedOffHeapStore(new OnHeapFrontedOffHeapStore(config, MemoryStore.create(cache, onHeapPool), OffHeapStoreFactory.createCache(cache, getOffHeapPool(cache), null), null), OffHeapDiskStoreFactory.createPersistent(cache, onDiskPool, searchManager), searchManager);
    } else {
      return new DiskBackedOffHeapStore(MemoryStore.create(cache, onHeapPool), OffHeapDiskStoreFactory.createPersistent(cache, onDiskPool, searchManager), searchManager);
    }
  }

  private Store createRestartableStore(EhcacheRestartability restartability, Cache cache, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool, boolean synchronousWrites, LuceneIndexedSearchManager searchManager) {
    final CacheConfiguration config = cache.getCacheConfiguration();
    // A transactional restartable cache needs a persistent transaction ID factory. Only an
    // explicit FALSE is rejected; a null result passes.
    if (!CacheConfiguration.TransactionalMode.OFF.equals(config.getTransactionalMode())) {
      Boolean persistentTxns = cache.getCacheManager().getOrCreateTransactionIDFactory().isPersistent();
      if (Boolean.FALSE.equals(persistentTxns)) {
        throw new InvalidConfigurationException("Transactions system is already bootstrapped as non-persistent - cannot add a restartable cache");
      }
    }

    // Uses the same four layouts as the non-persistent case, but the disk and off-heap authorities
    // are built through restartability with synchronousWrites. The heap-only case becomes a
    // restartable heap store.
    if (config.isOverflowToDisk()) {
      if (config.isOverflowToOffHeap()) {
        return new DiskBackedOffHeapStore(new OnHeapFrontedOffHeapStore(config, MemoryStore.create(cache, onHeapPool), OffHeapStoreFactory.createCache(cache, getOffHeapPool(cache), null), null), OffHeapDiskStoreFactory.createRestartable(restartability, cache, onDiskPool, synchronousWrites, searchManager), searchManager);
      } else {
        return new DiskBackedOffHeapStore(MemoryStore.create(cache, onHeapPool), OffHeapDiskStoreFactory.createRestartable(restartability, cache, onDiskPool, synchronousWrites, searchManager), searchManager);
      }
    } else {
      if (config.isOverflowToOffHeap()) {
        return new OnHeapFrontedOffHeapStore(config, MemoryStore.create(cache, onHeapPool), OffHeapStoreFactory.createRestartableAuthority(restartability, cache, getOffHeapPool(cache), searchManager, synchronousWrites), searchManager);
      } else {
        return RestartableHeapOnlyStore.create(restartability, synchronousWrites, cache, onHeapPool);
      }
    }
  }

  /**
   * Returns the smaller of the JVM's direct-memory limit and the license's total off-heap limit.
   * For example, 4 GB of direct memory and a 2 GB license limit give 2 GB.
   */
  public static long getMaxBytesAllocatable() {
    return Math.min(Vm.maxDirectMemory(), LicenseManager.getEhcacheOffHeapTotalSizeLimit());
  }

  private OffHeapPool getOffHeapPool(Cache cache) {
    // A positive cache-level byte size gives the factory a null pool. Otherwise the cache uses the
    // manager's shared pool, which is created on first use.
    if (cache.getCacheConfiguration().getMaxBytesLocalOffHeap() > 0) {
      return null;
    } else {
      return getOrCreateCacheManagerOffHeapPool(cache.getCacheManager());
    }
  }

  private HeuristicPoolConfiguration getPoolConfig(CacheManager cacheManager) {
    // The third argument is the number of caches that draw from the shared pool.
    return new HeuristicPoolConfiguration(cacheManager.getName(), calculateCacheManagerFreeMaxBytesLocalOffHeap(cacheManager), calculateCacheCountSharingCacheManagerOffHeapPool(cacheManager));
  }

  private static long calculateCacheManagerFreeMaxBytesLocalOffHeap(CacheManager cacheManager) {
    // Subtracts every cache's configured share from the manager budget. For example, a 1000 MB
    // budget with one cache at 200 MB and one at 30 percent (300 MB) leaves 1000 - 500 = 500 MB.
    final Map<String, CacheConfiguration> cacheConfigurations = cacheManager.getConfiguration().getCacheConfigurations();

    long totalCacheSpecificMemory = 0;
    for (CacheConfiguration cacheConfig : cacheConfigurations.values()) {
      totalCacheSpecificMemory += getOffHeapSize(cacheConfig, cacheManager.getConfiguration().getMaxBytesLocalOffHeap());
    }

    return cacheManager.getConfiguration().getMaxBytesLocalOffHeap() - totalCacheSpecificMemory;
  }

  private static int calculateCacheCountSharingCacheManagerOffHeapPool(CacheManager cacheManager) {
    final Map<String, CacheConfiguration> cacheConfigurations = cacheManager.getConfiguration().getCacheConfigurations();

    // Counts the caches that have no percentage and no positive byte size. For example, caches at
    // 100 MB, at 10 percent and unset give a count of 1.
    int count = 0;
    Iterator<Map.Entry<String, CacheConfiguration>> iterator = cacheConfigurations.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, CacheConfiguration> cacheConfigurationEntry = iterator.next();
      if (cacheConfigurationEntry.getValue().getMaxBytesLocalOffHeapPercentage() == null && cacheConfigurationEntry.getValue().getMaxBytesLocalOffHeap() <= 0) {
        count++;
      }
    }
    return count;
  }

  private static boolean isDiskPersistent(CacheConfiguration cacheConfig) {
    return cacheConfig.isDiskPersistent();
  }

  @Override
  public WriteBehind createWriteBehind(Cache cache) {
    // Write-behind queues are always restartable queue managers bound to restartability, whatever
    // the cache's persistence strategy.
    return new RestartableWriteBehindQueueManager(cache.getCacheConfiguration(), restartability);
  }

  @Override
  public TransactionIDFactory createTransactionIDFactory() {
    // After restartability has bootstrapped, its own factory is handed out; before that, a plain
    // TransactionIDFactoryImpl is returned.
    if (restartability.bootstrapped()) {
      return restartability.getTransactionIDFactory();
    } else {
      return new TransactionIDFactoryImpl();
    }
  }

  @Override
  public SoftLockManager createSoftLockManager(Ehcache cache, SoftLockFactory lockFactory) {
    // Only LOCALRESTARTABLE caches get soft locks backed by restartability. A null persistence
    // configuration or any other strategy gets the plain manager.
    if (cache.getCacheConfiguration().getPersistenceConfiguration() != null &&
        cache.getCacheConfiguration().getPersistenceConfiguration().getStrategy() == PersistenceConfiguration.Strategy.LOCALRESTARTABLE) {
      return new RestartableSoftLockManager(cache.getName(), lockFactory, restartability);
    } else {
      return new SoftLockManagerImpl(cache.getName(), lockFactory);
    }
  }
}
