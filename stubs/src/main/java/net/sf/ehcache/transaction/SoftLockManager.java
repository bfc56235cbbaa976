// Stand-in for the cache library: a cache's soft lock manager, only made here.
package net.sf.ehcache.transaction;

public interface SoftLockManager {
}
