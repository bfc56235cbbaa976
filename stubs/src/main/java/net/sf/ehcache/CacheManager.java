// Stand-in for the cache library: the cache manager, with its features plug-in loaded by name.
package net.sf.ehcache;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.transaction.TransactionIDFactory;

public class CacheManager {
  private final Configuration configuration;
  private final DiskStorePathManager diskStorePathManager;
  private final FeaturesManager featuresManager;
  private final Map<String, Cache> caches = new ConcurrentHashMap<String, Cache>();
  private TransactionIDFactory transactionIDFactory;

  public CacheManager(Configuration configuration) {
    this.configuration = configuration;
    final String path = configuration.getDiskStorePath();
    diskStorePathManager = new DiskStorePathManager(path != null ? path
        : System.getProperty("java.io.tmpdir") + File.separator + "cache-" + configuration.getName());
    try {
      featuresManager = (FeaturesManager) Class.forName("net.sf.ehcache.EnterpriseFeaturesManager")
          .getConstructor(CacheManager.class).newInstance(this);
    } catch (ReflectiveOperationException e) {
      // A missing plug-in class is fatal here, unlike Ehcache, which then runs with no features
      // manager.
      throw new CacheException("Cannot load the features plug-in", e);
    }
    for (CacheConfiguration cacheConfig : configuration.getCacheConfigurations().values()) {
      addCache(cacheConfig);
    }
    featuresManager.startup();
  }

  public String getName() { return configuration.getName(); }
  public Configuration getConfiguration() { return configuration; }
  public DiskStorePathManager getDiskStorePathManager() { return diskStorePathManager; }
  public FeaturesManager getFeaturesManager() { return featuresManager; }
  public Cache getCache(String name) { return caches.get(name); }

  public Cache addCache(CacheConfiguration cacheConfig) {
    configuration.addCache(cacheConfig);
    final Cache cache = new Cache(cacheConfig, this);
    cache.store = featuresManager.createStore(cache, null, null);
    caches.put(cache.getName(), cache);
    return cache;
  }

  public synchronized TransactionIDFactory getOrCreateTransactionIDFactory() {
    if (transactionIDFactory == null) {
      transactionIDFactory = featuresManager.createTransactionIDFactory();
    }
    return transactionIDFactory;
  }

  /**
   * Only disposes the plug-in, unlike Ehcache, whose shutdown also disposes every cache and
   * unregisters the manager.
   */
  public void shutdown() { featuresManager.dispose(); }
}
