// Stand-in for the cache library: the cluster client's configuration, its url.
package net.sf.ehcache.config;

public class TerracottaClientConfiguration {
  private String url;

  public TerracottaClientConfiguration url(String s) { url = s; return this; }
  public String getUrl() { return url; }
}
