/*
 * Makes the clustered maps behind caches through one toolkit opened at the client configuration's
 * URL, and keeps, per cache name, the full names of the objects made for it.
 * getOrCreateToolkitCache derives the full name from the manager and cache names, opens the map,
 * records it and registers the cache's nonstop timeout under that name. destroy later destroys
 * every recorded map. Subclasses supply the extractor and attribute maps.
 */
package org.quarorio.modules.ehcache;

import com.terracotta.entity.ehcache.EhcacheEntitiesNaming;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.search.attribute.AttributeExtractor;

import org.quarorio.toolkit.Toolkit;
import org.quarorio.toolkit.ToolkitFeatureType;
import org.quarorio.toolkit.ToolkitObjectType;
import org.quarorio.toolkit.collections.ToolkitMap;
import org.quarorio.toolkit.feature.NonStopFeature;

public abstract class ToolkitInstanceFactoryImpl {
  protected final Toolkit toolkit;

  // cache name -> names of the toolkit objects made for it, so that destroy can undo them
  private final Map<String, Set<String>> cacheMetaInfo = new HashMap<String, Set<String>>();

  public ToolkitInstanceFactoryImpl(TerracottaClientConfiguration terracottaClientConfiguration, ClassLoader loader) {
    // Same as the three-argument form, with no product id.
    this(terracottaClientConfiguration, null, loader);
  }

  // the toolkit here needs neither a product id nor a class loader
  public ToolkitInstanceFactoryImpl(TerracottaClientConfiguration terracottaClientConfiguration, String productId, ClassLoader loader) {
    toolkit = new Toolkit(terracottaClientConfiguration.getUrl());
  }

  public Toolkit getToolkit() {
    return toolkit;
  }

  public abstract ToolkitMap<String, AttributeExtractor> getOrCreateExtractorsMap(String cacheManagerName, String cacheName);

  public abstract ToolkitMap<String, String> getOrCreateAttributeMap(String cacheManagerName, String cacheName);

  public ToolkitMap<Object, Object> getOrCreateToolkitCache(String cacheManagerName, CacheConfiguration cacheConfig) {
    final String fullName = EhcacheEntitiesNaming.getToolkitCacheNameFor(cacheManagerName, cacheConfig.getName());
    final ToolkitMap<Object, Object> cache = toolkit.getMap(fullName, Object.class, Object.class);
    // Recorded under the bare cache name, which is also the only key destroy uses.
    addCacheMetaInfo(cacheConfig.getName(), ToolkitObjectType.CACHE, fullName);
    addNonStopConfigForCache(cacheConfig, fullName);
    return cache;
  }

  /**
   * Synchronized with destroy so a set is never changed while destroy walks it; the set drops
   * duplicates, so repeated calls for one cache record its name once.
   */
  protected synchronized void addCacheMetaInfo(String cacheName, ToolkitObjectType type, String name) {
    Set<String> objects = cacheMetaInfo.get(cacheName);
    if (objects == null) {
      objects = new HashSet<String>();
      cacheMetaInfo.put(cacheName, objects);
    }
    objects.add(name);
  }

  public synchronized boolean destroy(String cacheManagerName, String cacheName) {
    // The entry is removed first, so a second destroy for the same cache, or one for an unknown
    // cache, returns false and touches nothing.
    final Set<String> objects = cacheMetaInfo.remove(cacheName);
    if (objects == null) {
      return false;
    }
    for (String name : objects) {
      toolkit.getMap(name, Object.class, Object.class).destroy();
    }
    return true;
  }

  /**
   * Registers the timeout from the cache's nonstop configuration for the full name as a CACHE
   * object, through the toolkit's NONSTOP feature.
   */
  protected void addNonStopConfigForCache(CacheConfiguration ehcacheConfig, String fullyQualifiedCacheName) {
    ((NonStopFeature) toolkit.getFeature(ToolkitFeatureType.NONSTOP)).getNonStopConfigurationRegistry().registerTimeout(
        ehcacheConfig.getTerracottaConfiguration().getNonstopConfiguration().getTimeoutMillis(), fullyQualifiedCacheName, ToolkitObjectType.CACHE);
  }
}
