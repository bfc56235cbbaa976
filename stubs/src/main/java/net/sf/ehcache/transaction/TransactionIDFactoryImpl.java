// Stand-in for the cache library.
package net.sf.ehcache.transaction;

public class TransactionIDFactoryImpl implements TransactionIDFactory {
  public Boolean isPersistent() { return Boolean.FALSE; }
}
