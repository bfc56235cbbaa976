// Stand-in for the cache library: the plain transaction ID factory.
package net.sf.ehcache.transaction;

public class TransactionIDFactoryImpl implements TransactionIDFactory {
  public Boolean isPersistent() { return Boolean.FALSE; }
}
