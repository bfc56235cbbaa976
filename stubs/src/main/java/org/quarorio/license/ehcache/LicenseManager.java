// Stand-in for the licence service: no licence can be had here, so the licensed off-heap total is 0 and any off-heap use past it is refused.
package org.quarorio.license.ehcache;

import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.CacheManager;

import org.quarorio.license.LicenseException;

public class LicenseManager {
  private static final AtomicLong COMMITTED = new AtomicLong();

  public static long getEhcacheOffHeapTotalSizeLimit() {
    return 0L;
  }

  public static void verifyOffHeapUsage(CacheManager cacheManager, String cacheName, long size) {
    final long left = getEhcacheOffHeapTotalSizeLimit() - COMMITTED.get();
    if (size > left) {
      throw new LicenseException("Off-heap use of " + size + " bytes" + (cacheName == null ? "" : " for cache " + cacheName)
                                 + " exceeds the licensed off-heap total: " + left + " bytes left");
    }
  }

  public static void commitOffHeapUsage(CacheManager cacheManager, String cacheName, long size) {
    COMMITTED.addAndGet(size);
  }
}
