// Stand-in for the cache library: a cache's search attributes by name.
package net.sf.ehcache.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class Searchable {
  private final Map<String, SearchAttribute> attributes = new LinkedHashMap<String, SearchAttribute>();

  public Searchable addSearchAttribute(SearchAttribute a) { attributes.put(a.getName(), a); return this; }
  public Map<String, SearchAttribute> getSearchAttributes() { return attributes; }
}
