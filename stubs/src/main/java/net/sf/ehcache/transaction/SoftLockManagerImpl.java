// Stand-in for the cache library.
package net.sf.ehcache.transaction;

public class SoftLockManagerImpl implements SoftLockManager {
  public SoftLockManagerImpl(String cacheName, SoftLockFactory lockFactory) {
  }
}
