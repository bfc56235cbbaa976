package net.sf.ehcache.store.offheap.pool.impl;

/**
 * The caches over the pool's page source evict their own mappings when it runs dry.
 */
public class OffHeapPoolEvictorImpl {
}
