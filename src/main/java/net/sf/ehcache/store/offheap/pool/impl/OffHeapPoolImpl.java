/*
 * Pool over one page source, made once from the configuration's maximum size; every getPageSource
 * call returns that instance, so caches on the pool draw from shared pages.
 */
package net.sf.ehcache.store.offheap.pool.impl;

import com.symelia.offheapstore.paging.PageSource;

import net.sf.ehcache.store.offheap.configuration.HeuristicPoolConfiguration;
import net.sf.ehcache.store.offheap.pool.OffHeapPool;

public class OffHeapPoolImpl implements OffHeapPool {
  private final PageSource pageSource;

  public OffHeapPoolImpl(HeuristicPoolConfiguration configuration, OffHeapPoolEvictorImpl evictor) {
    this.pageSource = new PageSource(configuration.getMaximumSize());
  }

  @Override
  public PageSource getPageSource() {
    return pageSource;
  }
}
