// Stand-in for the cache library: a cache's configuration.
package net.sf.ehcache.config;

public class CacheConfiguration {
  public enum TransactionalMode { OFF, LOCAL }

  private final String name;
  private Searchable searchable;
  private boolean overflowToOffHeap;
  private boolean overflowToDisk;
  private long maxBytesLocalOffHeap;
  private Integer maxBytesLocalOffHeapPercentage;
  private boolean diskPersistent;
  private PersistenceConfiguration persistence;
  private TransactionalMode transactionalMode = TransactionalMode.OFF;
  private TerracottaConfiguration terracotta;

  public CacheConfiguration(String name) { this.name = name; }

  public CacheConfiguration searchable(Searchable s) { searchable = s; return this; }
  public CacheConfiguration overflowToOffHeap(boolean b) { overflowToOffHeap = b; return this; }
  public CacheConfiguration overflowToDisk(boolean b) { overflowToDisk = b; return this; }
  public CacheConfiguration maxBytesLocalOffHeap(long n) { maxBytesLocalOffHeap = n; return this; }
  public CacheConfiguration maxBytesLocalOffHeapPercentage(Integer p) { maxBytesLocalOffHeapPercentage = p; return this; }
  public CacheConfiguration diskPersistent(boolean b) { diskPersistent = b; return this; }
  /**
   * Accepts this alongside diskPersistent, unlike Ehcache, which rejects a cache configuration
   * that sets both.
   */
  public CacheConfiguration persistence(PersistenceConfiguration p) { persistence = p; return this; }
  public CacheConfiguration transactionalMode(TransactionalMode m) { transactionalMode = m; return this; }
  public CacheConfiguration terracotta(TerracottaConfiguration t) { terracotta = t; return this; }

  public String getName() { return name; }
  public Searchable getSearchable() { return searchable; }
  public boolean isOverflowToOffHeap() { return overflowToOffHeap; }
  public boolean isOverflowToDisk() { return overflowToDisk; }
  public long getMaxBytesLocalOffHeap() { return maxBytesLocalOffHeap; }
  public boolean isMaxBytesLocalOffHeapPercentageSet() { return maxBytesLocalOffHeapPercentage != null; }
  public Integer getMaxBytesLocalOffHeapPercentage() { return maxBytesLocalOffHeapPercentage; }
  public PersistenceConfiguration getPersistenceConfiguration() { return persistence; }
  public TransactionalMode getTransactionalMode() { return transactionalMode; }
  public boolean isDiskPersistent() { return diskPersistent; }
  public TerracottaConfiguration getTerracottaConfiguration() { return terracotta; }
}
