// Stand-in for the cache library: the plain soft lock manager of a cache.
package net.sf.ehcache.transaction;

public class SoftLockManagerImpl implements SoftLockManager {
  public SoftLockManagerImpl(String cacheName, SoftLockFactory lockFactory) {
  }
}
