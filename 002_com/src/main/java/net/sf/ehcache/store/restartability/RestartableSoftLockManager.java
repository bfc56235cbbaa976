package net.sf.ehcache.store.restartability;

import net.sf.ehcache.transaction.SoftLockFactory;
import net.sf.ehcache.transaction.SoftLockManagerImpl;

/**
 * The soft lock manager of a restartable cache.
 */
public class RestartableSoftLockManager extends SoftLockManagerImpl {
  public RestartableSoftLockManager(String cacheName, SoftLockFactory lockFactory, EhcacheRestartability restartability) {
    super(cacheName, lockFactory);
  }
}
