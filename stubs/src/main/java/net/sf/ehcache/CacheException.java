// Stand-in for the cache library.
package net.sf.ehcache;

/**
 * Ehcache's version also has a no-argument constructor.
 */
public class CacheException extends RuntimeException {
  public CacheException(String message) { super(message); }
  public CacheException(Throwable cause) { super(cause); }
  public CacheException(String message, Throwable cause) { super(message, cause); }
}
