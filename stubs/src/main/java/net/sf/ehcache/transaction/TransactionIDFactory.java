// Stand-in for the cache library: a transaction ID factory (persistent: null while undecided).
package net.sf.ehcache.transaction;

public interface TransactionIDFactory {
  Boolean isPersistent();
}
