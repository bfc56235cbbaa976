// Stand-in for the cache library: the search result of one group.
package net.sf.ehcache.search.impl;

import java.util.List;
import java.util.Map;

import net.sf.ehcache.store.StoreQuery;

public class GroupedResultImpl extends BaseResult {
  private final Map<String, Object> attributes;
  private final Map<String, Object> groupByValues;

  public GroupedResultImpl(StoreQuery query, Map<String, Object> attributes, Object[] sortAttributes,
                           List<Object> aggregateResults, Map<String, Object> groupByValues) {
    super(query);
    this.attributes = attributes;
    this.groupByValues = groupByValues;
    setAggregateResults(aggregateResults);
  }

  public Object getAttribute(String name) { return attributes.get(name); }
  public Map<String, Object> getGroupByValues() { return groupByValues; }
}
