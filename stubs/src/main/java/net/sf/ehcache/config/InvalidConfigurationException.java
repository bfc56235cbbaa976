// Stand-in for the cache library: its configuration error.
package net.sf.ehcache.config;

import net.sf.ehcache.CacheException;

public class InvalidConfigurationException extends CacheException {
  public InvalidConfigurationException(String message) { super(message); }
}
