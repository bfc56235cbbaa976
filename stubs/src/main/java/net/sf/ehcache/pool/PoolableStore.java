// Stand-in for the cache library: a store drawing from a pool, only named here.
package net.sf.ehcache.pool;

public interface PoolableStore {
}
