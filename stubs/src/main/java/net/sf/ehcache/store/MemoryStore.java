// Stand-in for the cache library: the heap store, an unbounded map.
package net.sf.ehcache.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.SearchException;

/**
 * An unbounded map that never evicts; create ignores the cache and pool, unlike Ehcache's bounded
 * heap store.
 */
public class MemoryStore implements Store {
  private final Map<Object, Element> map = new ConcurrentHashMap<Object, Element>();

  public static MemoryStore create(Cache cache, Pool<PoolableStore> pool) { return new MemoryStore(); }

  public boolean put(Element e) { return map.put(e.getObjectKey(), e) == null; }
  public Element get(Object key) { return map.get(key); }
  public Element remove(Object key) { return map.remove(key); }
  public int getSize() { return map.size(); }

  public Results executeQuery(StoreQuery query) {
    throw new SearchException("Searching a heap store is outside this program");
  }
}
