// Stand-in for the cache library: the cache interface, as far as plug-ins use it.
package net.sf.ehcache;

import net.sf.ehcache.config.CacheConfiguration;

public interface Ehcache {
  String getName();
  CacheConfiguration getCacheConfiguration();
}
