// Stand-in for the cache library: a query on a store (max results -1: no limit).
package net.sf.ehcache.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.search.expression.Criteria;

/**
 * A mutable builder class, where Ehcache's StoreQuery is an interface; repeated addCriteria calls
 * join criteria with and, attribute and group-by names drop duplicates but keep insertion order,
 * and the getters hand out the live collections.
 */
public class StoreQuery {
  private final Cache cache;
  private boolean keys;
  private boolean values;
  private final Set<String> attributes = new LinkedHashSet<String>();
  private Criteria criteria;
  private final List<Ordering> ordering = new ArrayList<Ordering>();
  private final Set<String> groupBy = new LinkedHashSet<String>();
  private final List<AggregatorSpec> aggregators = new ArrayList<AggregatorSpec>();
  private int maxResults = -1;

  public StoreQuery(Cache cache) { this.cache = cache; }

  public StoreQuery includeKeys() { keys = true; return this; }
  public StoreQuery includeValues() { values = true; return this; }
  public StoreQuery addAttributes(String... names) { attributes.addAll(Arrays.asList(names)); return this; }
  public StoreQuery addCriteria(Criteria c) { criteria = criteria == null ? c : Criteria.and(criteria, c); return this; }
  public StoreQuery addOrderBy(String name, boolean ascending) { ordering.add(new Ordering(name, ascending)); return this; }
  public StoreQuery addGroupBy(String... names) { groupBy.addAll(Arrays.asList(names)); return this; }
  public StoreQuery addAggregator(String function, String name) { aggregators.add(new AggregatorSpec(function, name)); return this; }
  public StoreQuery maxResults(int n) { maxResults = n; return this; }

  public Cache getCache() { return cache; }
  public boolean requestsKeys() { return keys; }
  public boolean requestsValues() { return values; }
  public Set<String> requestedAttributes() { return attributes; }
  public Criteria getCriteria() { return criteria; }
  public List<Ordering> getOrdering() { return ordering; }
  public Set<String> groupByAttributes() { return groupBy; }
  public List<AggregatorSpec> getAggregators() { return aggregators; }
  public int maxResults() { return maxResults; }

  public record Ordering(String name, boolean ascending) {
    public String getAttributeName() { return name; }
    public boolean isAscending() { return ascending; }
  }

  public record AggregatorSpec(String function, String name) {
    public String getFunction() { return function; }
    public String getAttributeName() { return name; }
  }
}
