// Stand-in for the cache library: the features plug-in of a cache manager.
package net.sf.ehcache;

import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.transaction.SoftLockFactory;
import net.sf.ehcache.transaction.SoftLockManager;
import net.sf.ehcache.transaction.TransactionIDFactory;
import net.sf.ehcache.writer.writebehind.WriteBehind;

public interface FeaturesManager {
  void startup();
  void dispose();
  Store createStore(Cache cache, Pool<PoolableStore> onHeapPool, Pool<PoolableStore> onDiskPool);
  WriteBehind createWriteBehind(Cache cache);
  TransactionIDFactory createTransactionIDFactory();
  SoftLockManager createSoftLockManager(Ehcache cache, SoftLockFactory lockFactory);
}
