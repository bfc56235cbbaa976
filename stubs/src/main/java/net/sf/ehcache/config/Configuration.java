// Stand-in for the cache library: a manager's configuration.
package net.sf.ehcache.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
  private final Map<String, CacheConfiguration> caches = new LinkedHashMap<String, CacheConfiguration>();
  private String name;
  private String diskStorePath;
  private Long maxBytesLocalOffHeap;

  public Configuration name(String s) { name = s; return this; }
  public Configuration diskStorePath(String s) { diskStorePath = s; return this; }
  public Configuration maxBytesLocalOffHeap(long n) { maxBytesLocalOffHeap = n; return this; }
  /**
   * Replaces an entry of the same name, unlike Ehcache, which throws ObjectExistsException for a
   * duplicate name.
   */
  public Configuration addCache(CacheConfiguration c) { caches.put(c.getName(), c); return this; }

  public String getName() { return name; }
  public String getDiskStorePath() { return diskStorePath; }
  public boolean isMaxBytesLocalOffHeapSet() { return maxBytesLocalOffHeap != null; }
  public long getMaxBytesLocalOffHeap() { return maxBytesLocalOffHeap == null ? 0 : maxBytesLocalOffHeap; }
  public Map<String, CacheConfiguration> getCacheConfigurations() { return caches; }
}
