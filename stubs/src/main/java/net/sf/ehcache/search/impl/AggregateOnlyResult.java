// Stand-in for the cache library: a search result of aggregates only.
package net.sf.ehcache.search.impl;

import net.sf.ehcache.store.StoreQuery;

public class AggregateOnlyResult extends BaseResult {
  public AggregateOnlyResult(StoreQuery query) { super(query); }
}
