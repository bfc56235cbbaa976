// Stand-in for the cache library.
package net.sf.ehcache.config;

import net.sf.ehcache.CacheException;

public class InvalidConfigurationException extends CacheException {
  public InvalidConfigurationException(String message) { super(message); }
}
