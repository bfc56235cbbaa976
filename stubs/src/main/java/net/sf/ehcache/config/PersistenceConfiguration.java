// Stand-in for the cache library: a cache's persistence configuration.
package net.sf.ehcache.config;

public class PersistenceConfiguration {
  public enum Strategy { NONE, LOCALTEMPSWAP, LOCALRESTARTABLE, DISTRIBUTED }

  private final Strategy strategy;
  private boolean synchronousWrites;

  public PersistenceConfiguration(Strategy strategy) { this.strategy = strategy; }

  public PersistenceConfiguration synchronousWrites(boolean b) { synchronousWrites = b; return this; }
  public Strategy getStrategy() { return strategy; }
  public boolean getSynchronousWrites() { return synchronousWrites; }
}
