// Stand-in for the cache library: the search result of one group.
package net.sf.ehcache.search.impl;

import java.util.List;
import java.util.Map;

import net.sf.ehcache.store.StoreQuery;

/**
 * Passes null key and value up, then keeps the group's aggregate results and group-by values.
 */
public class GroupedResultImpl extends ResultImpl {
  private final Map<String, Object> groupByValues;

  public GroupedResultImpl(StoreQuery query, Map<String, Object> attributes, Object[] sortAttributes,
                           List<Object> aggregateResults, Map<String, Object> groupByValues) {
    super(null, null, query, attributes, sortAttributes);
    setAggregateResults(aggregateResults);
    this.groupByValues = groupByValues;
  }

  public Map<String, Object> getGroupByValues() { return groupByValues; }
}
