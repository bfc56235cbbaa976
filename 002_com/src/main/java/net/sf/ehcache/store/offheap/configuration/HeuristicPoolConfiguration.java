package net.sf.ehcache.store.offheap.configuration;

/**
 * Sizes a cache manager's shared off-heap pool: the manager's free off-heap bytes, shared by the
 * caches that draw from it.
 */
public class HeuristicPoolConfiguration {
  private final long maximumSize;

  public HeuristicPoolConfiguration(String name, long maximumSize, int cacheCount) {
    this.maximumSize = maximumSize;
  }

  public long getMaximumSize() {
    return maximumSize;
  }
}
