// Stand-in for the cache library: a cache's persistence configuration.
package net.sf.ehcache.config;

public class PersistenceConfiguration {
  public enum Strategy { NONE, LOCALTEMPSWAP, LOCALRESTARTABLE, DISTRIBUTED }

  private final Strategy strategy;

  public PersistenceConfiguration(Strategy strategy) { this.strategy = strategy; }

  public Strategy getStrategy() { return strategy; }
  public boolean getSynchronousWrites() { return false; }
}
