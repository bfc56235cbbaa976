/*
 * Soft lock manager given to restartable caches; it behaves as SoftLockManagerImpl for the given
 * cache name and lock factory.
 */
package net.sf.ehcache.store.restartability;

import net.sf.ehcache.transaction.SoftLockFactory;
import net.sf.ehcache.transaction.SoftLockManagerImpl;

public class RestartableSoftLockManager extends SoftLockManagerImpl {
  public RestartableSoftLockManager(String cacheName, SoftLockFactory lockFactory, EhcacheRestartability restartability) {
    super(cacheName, lockFactory);
  }
}
