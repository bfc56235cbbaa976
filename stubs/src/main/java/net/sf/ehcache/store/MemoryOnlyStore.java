// Stand-in for the cache library: the heap store as a cache's only tier.
package net.sf.ehcache.store;

import net.sf.ehcache.Cache;
import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;

public class MemoryOnlyStore extends MemoryStore {
  public static MemoryOnlyStore create(Cache cache, Pool<PoolableStore> pool) { return new MemoryOnlyStore(); }
}
