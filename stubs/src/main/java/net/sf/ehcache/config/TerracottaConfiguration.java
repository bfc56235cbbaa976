// Stand-in for the cache library: a clustered cache's configuration, its nonstop settings.
package net.sf.ehcache.config;

public class TerracottaConfiguration {
  private NonstopConfiguration nonstop = new NonstopConfiguration();

  public TerracottaConfiguration nonstop(NonstopConfiguration n) { nonstop = n; return this; }
  public NonstopConfiguration getNonstopConfiguration() { return nonstop; }
}
