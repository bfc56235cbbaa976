// Stand-in for the cache library.
package net.sf.ehcache.search.impl;

import net.sf.ehcache.store.StoreQuery;

public class AggregateOnlyResult extends BaseResult {
  public AggregateOnlyResult(StoreQuery query) {
  }
}
