/*
 * Adds search support to the toolkit instance factory it extends. For each cache it keeps two
 * toolkit maps, one holding attribute extractors and one holding attribute schema strings. Each
 * map is named from the toolkit cache name for the cache manager and cache, plus a fixed suffix.
 * Both maps are obtained through getOrCreateMap, which also records the map as metadata of its
 * cache. destroy removes the cache through the superclass and then removes both maps. The nonstop
 * setup also registers the cache's search timeout with the toolkit's nonstop registry.
 */
package org.quarorio.modules.ehcache;

import com.terracotta.entity.ehcache.EhcacheEntitiesNaming;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.search.attribute.AttributeExtractor;

import org.quarorio.toolkit.ToolkitFeatureType;
import org.quarorio.toolkit.ToolkitObjectType;
import org.quarorio.toolkit.collections.ToolkitMap;
import org.quarorio.toolkit.feature.NonStopFeature;

public class EnterpriseToolkitInstanceFactory extends ToolkitInstanceFactoryImpl {
  /**
   * Each suffix follows a '|' after the toolkit cache name, and the two differ so a cache's
   * extractor map and schema map get separate names.
   */
  private static final String SEARCH_ATTRIBUTE_EXTRACTORS_MAP_SUFFIX = "searchAttributeExtractorsMap";
  private static final String TOOLKIT_ATTRIBUTE_SCHEMA_MAP_SUFFIX = "toolkitSchemaMap";

  public EnterpriseToolkitInstanceFactory(TerracottaClientConfiguration terracottaClientConfiguration,
                                          ClassLoader loader) {
    super(terracottaClientConfiguration, loader);
  }

  public EnterpriseToolkitInstanceFactory(TerracottaClientConfiguration terracottaClientConfiguration,
                                          String productId, ClassLoader loader) {
    super(terracottaClientConfiguration, productId, loader);
  }

  @Override
  public ToolkitMap<String, AttributeExtractor> getOrCreateExtractorsMap(String cacheManagerName, String cacheName) {
    // The name is the toolkit cache name plus "|searchAttributeExtractorsMap", so each cache
    // manager and cache pair gets its own extractor map.
    String extractorMapName = EhcacheEntitiesNaming.getToolkitCacheNameFor(cacheManagerName, cacheName) + '|'
                              + SEARCH_ATTRIBUTE_EXTRACTORS_MAP_SUFFIX;
    return getOrCreateMap(cacheName, extractorMapName, AttributeExtractor.class);
  }

  @Override
  public boolean destroy(String cacheManagerName, String cacheName) {
    // The result reports only whether the cache itself existed, and it is returned even though the
    // search maps are cleaned up afterwards.
    final boolean existed = super.destroy(cacheManagerName, cacheName);

    // delete the attribute extractors and attributes schemas created for the search features
    getOrCreateExtractorsMap(cacheManagerName, cacheName).destroy();
    // The getOrCreate calls create these maps, and record their metadata, if they are absent, and
    // then destroy them.
    getOrCreateAttributeMap(cacheManagerName, cacheName).destroy();

    return existed;
  }

  @Override
  public ToolkitMap<String, String> getOrCreateAttributeMap(String cacheManagerName, String cacheName) {
    String attributeMapName = EhcacheEntitiesNaming.getToolkitCacheNameFor(cacheManagerName, cacheName) + '|'
                              + TOOLKIT_ATTRIBUTE_SCHEMA_MAP_SUFFIX;
    // Schema values are stored as plain Strings, while the extractor map holds AttributeExtractor
    // values.
    return getOrCreateMap(cacheName, attributeMapName, String.class);
  }

  @Override
  protected void addNonStopConfigForCache(CacheConfiguration ehcacheConfig, String fullyQualifiedCacheName) {
    // The superclass setup runs first. The search timeout is then registered under the fully
    // qualified cache name as a CACHE object, which needs the NONSTOP feature to be a
    // NonStopFeature.
    super.addNonStopConfigForCache(ehcacheConfig, fullyQualifiedCacheName);
    ((NonStopFeature) toolkit.getFeature(ToolkitFeatureType.NONSTOP)).getNonStopConfigurationRegistry()
        .registerTimeoutForSearch(ehcacheConfig.getTerracottaConfiguration().getNonstopConfiguration()
            .getSearchTimeoutMillis(), fullyQualifiedCacheName, ToolkitObjectType.CACHE);
  }

  private <T> ToolkitMap<String, T> getOrCreateMap(String cacheName, String mapName, Class<T> valueClass) {
    ToolkitMap<String, T> map = toolkit.getMap(mapName, String.class, valueClass);
    // Records the map name against the owning cache as a MAP object.
    addCacheMetaInfo(cacheName, ToolkitObjectType.MAP, mapName);
    return map;
  }
}
