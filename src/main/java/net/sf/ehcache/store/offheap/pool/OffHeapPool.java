/*
 * Supplies the page source that the off-heap caches on this pool share.
 */
package net.sf.ehcache.store.offheap.pool;

import com.symelia.offheapstore.paging.PageSource;

public interface OffHeapPool {
  PageSource getPageSource();
}
