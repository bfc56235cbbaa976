// Stand-in for the cache library: a cache over the store its manager gives it.
package net.sf.ehcache;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.StoreQuery;

public class Cache implements Ehcache {
  private final CacheConfiguration config;
  private final CacheManager manager;
  volatile Store store;

  public Cache(CacheConfiguration config, CacheManager manager) {
    this.config = config;
    this.manager = manager;
  }

  public String getName() { return config.getName(); }
  public CacheConfiguration getCacheConfiguration() { return config; }
  public CacheManager getCacheManager() { return manager; }
  public boolean isSearchable() { return config.getSearchable() != null; }
  public void put(Element element) { store.put(element); }
  public Element get(Object key) { return store.get(key); }
  /**
   * Does exactly what get does here, unlike Ehcache, whose get updates element and cache
   * statistics that getQuiet leaves untouched.
   */
  public Element getQuiet(Object key) { return store.get(key); }
  public boolean remove(Object key) { return store.remove(key) != null; }
  public Results executeQuery(StoreQuery query) { return store.executeQuery(query); }
}
