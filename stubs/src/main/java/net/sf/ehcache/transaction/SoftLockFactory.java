// Stand-in for the cache library: a soft lock factory, only passed on here.
package net.sf.ehcache.transaction;

public interface SoftLockFactory {
}
