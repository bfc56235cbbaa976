// Stand-in for the cache library: a search result's base; the parts its kind lacks are null.
package net.sf.ehcache.search.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.search.Result;

public abstract class BaseResult implements Result {
  private List<Object> aggregates = Collections.emptyList();

  public void setAggregateResults(List<Object> results) { aggregates = results; }
  public List<Object> getAggregatorResults() { return aggregates; }
  public Object getKey() { return null; }
  public Object getValue() { return null; }
  public Object getAttribute(String name) { return null; }
  public Map<String, Object> getGroupByValues() { return null; }
}
