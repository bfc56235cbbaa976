/*
 * Holds one restart store per instance, created along with it. The restartable stores take it
 * through getRestartStore, and startup and shutdown simply forward to it. bootstrapped reads the
 * manager's configuration, and getTransactionIDFactory supplies IDs that report themselves
 * persistent.
 */
package net.sf.ehcache.store.restartability;

import com.symelia.frs.RestartStore;

import java.nio.ByteBuffer;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.transaction.TransactionIDFactory;
import net.sf.ehcache.transaction.TransactionIDFactoryImpl;

/**
 * A cache manager's restart store, which its restartable caches log to under their names.
 */
public class EhcacheRestartability {
  private final CacheManager cacheManager;
  private final RestartStore<String, ByteBuffer, ByteBuffer> restartStore = new RestartStore<String, ByteBuffer, ByteBuffer>();

  public EhcacheRestartability(CacheManager cacheManager) {
    this.cacheManager = cacheManager;
  }

  public RestartStore<String, ByteBuffer, ByteBuffer> getRestartStore() {
    return restartStore;
  }

  public void startup() {
    restartStore.startup();
  }

  public void shutdown() {
    restartStore.shutdown();
  }

  /**
   * True when the manager has a restartable cache.
   */
  public boolean bootstrapped() {
    // Returns at the first cache configured LOCALRESTARTABLE; configurations without persistence
    // are skipped, and a manager with no caches gives false.
    for (CacheConfiguration config : cacheManager.getConfiguration().getCacheConfigurations().values()) {
      if (config.getPersistenceConfiguration() != null
          && config.getPersistenceConfiguration().getStrategy() == PersistenceConfiguration.Strategy.LOCALRESTARTABLE) {
        return true;
      }
    }
    return false;
  }

  public TransactionIDFactory getTransactionIDFactory() {
    // A new factory on each call, differing from TransactionIDFactoryImpl only in isPersistent.
    return new TransactionIDFactoryImpl() {
      @Override
      public Boolean isPersistent() {
        return Boolean.TRUE;
      }
    };
  }
}
