// Stand-in for the cache library: a resource pool, only passed on here.
package net.sf.ehcache.pool;

public interface Pool<T> {
}
