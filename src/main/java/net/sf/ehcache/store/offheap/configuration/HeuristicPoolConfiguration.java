/*
 * Holds the maximum size that OffHeapPoolImpl uses to size its single page source.
 */
package net.sf.ehcache.store.offheap.configuration;

public class HeuristicPoolConfiguration {
  private final long maximumSize;

  public HeuristicPoolConfiguration(String name, long maximumSize, int cacheCount) {
    this.maximumSize = maximumSize;
  }

  public long getMaximumSize() {
    return maximumSize;
  }
}
