// Stand-in for the cache library: how long clustered operations and searches may take.
package net.sf.ehcache.config;

public class NonstopConfiguration {
  private long timeoutMillis = 30000;
  private long searchTimeoutMillis = 30000;

  public NonstopConfiguration timeoutMillis(long n) { timeoutMillis = n; return this; }
  public NonstopConfiguration searchTimeoutMillis(long n) { searchTimeoutMillis = n; return this; }
  public long getTimeoutMillis() { return timeoutMillis; }
  public long getSearchTimeoutMillis() { return searchTimeoutMillis; }
}
