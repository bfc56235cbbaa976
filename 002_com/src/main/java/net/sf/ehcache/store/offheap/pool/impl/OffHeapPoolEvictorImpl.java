package net.sf.ehcache.store.offheap.pool.impl;

/**
 * Evicts for the pool. The caches over the pool's page source evict their own mappings when it
 * runs dry, so there is nothing more to do here.
 */
public class OffHeapPoolEvictorImpl {
}
