// Stand-in for the cluster toolkit's naming helper: the toolkit name of a manager's cache.
package com.terracotta.entity.ehcache;

public class EhcacheEntitiesNaming {
  public static String getToolkitCacheNameFor(String cacheManagerName, String cacheName) { return cacheManagerName + "|" + cacheName; }
}
