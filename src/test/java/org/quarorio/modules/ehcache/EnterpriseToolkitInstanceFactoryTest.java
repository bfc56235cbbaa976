/*
 * Checks that one toolkit instance factory caches the search maps per cache manager and cache
 * name, registers a cache's nonstop timeouts under keys built from those names, and destroys a
 * cache's maps together. Every step uses the same factory, so the final destroy acts on the maps
 * made at the start.
 */
package org.quarorio.modules.ehcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.NonstopConfiguration;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;

import org.junit.Test;
import org.quarorio.toolkit.ToolkitFeatureType;
import org.quarorio.toolkit.feature.NonStopFeature;

public class EnterpriseToolkitInstanceFactoryTest {

  @Test
  public void makesSearchMapsRegistersSearchTimeoutAndDestroys() {
    final var factory = new EnterpriseToolkitInstanceFactory(
        new TerracottaClientConfiguration().url("localhost:9510"), getClass().getClassLoader());
    final var extractors = factory.getOrCreateExtractorsMap("cm", "a");
    final var schema = factory.getOrCreateAttributeMap("cm", "a");
    // The same manager and cache pair returns the cached instance, and another cache name gives a
    // new one. Extractors and attributes stay separate maps even for one pair.
    assertSame(extractors, factory.getOrCreateExtractorsMap("cm", "a"));
    assertNotSame(extractors, factory.getOrCreateExtractorsMap("cm", "b"));
    assertNotSame(extractors, schema);

    // The plain nonstop timeout is 5 ms and the search timeout is 7 ms, so each registry entry
    // below shows which setting was stored under which key.
    factory.getOrCreateToolkitCache("cm", new CacheConfiguration("a").terracotta(new TerracottaConfiguration()
        .nonstop(new NonstopConfiguration().timeoutMillis(5).searchTimeoutMillis(7))));
    final var timeouts = ((NonStopFeature) factory.getToolkit().getFeature(ToolkitFeatureType.NONSTOP))
        .getNonStopConfigurationRegistry().getTimeouts();
    // The key joins manager and cache names with "|"; the search timeout is kept apart by a
    // "search " prefix on the plain key.
    assertEquals(Long.valueOf(7), timeouts.get("search CACHE cm|a"));
    assertEquals(Long.valueOf(5), timeouts.get("CACHE cm|a"));

    // destroy returns true for a known cache and marks both of its maps destroyed; an unknown name
    // returns false.
    assertTrue(factory.destroy("cm", "a"));
    assertTrue(extractors.isDestroyed() && schema.isDestroyed());
    assertFalse(factory.destroy("cm", "unknown"));
  }
}
