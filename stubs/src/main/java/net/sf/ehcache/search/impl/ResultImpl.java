// Stand-in for the cache library: the search result of one element.
package net.sf.ehcache.search.impl;

import java.util.Map;

import net.sf.ehcache.store.StoreQuery;

public class ResultImpl extends BaseResult {
  private final Object key;
  private final Object value;
  private final Map<String, Object> attributes;

  /**
   * The query is ignored here, while Ehcache throws on keys or values the query did not request.
   */
  public ResultImpl(Object key, Object value, StoreQuery query, Map<String, Object> attributes, Object[] sortAttributes) {
    this.key = key;
    this.value = value;
    this.attributes = attributes;
  }

  public Object getKey() { return key; }
  public Object getValue() { return value; }
  public Object getAttribute(String name) { return attributes.get(name); }
}
