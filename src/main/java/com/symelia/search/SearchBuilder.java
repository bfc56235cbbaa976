package com.symelia.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The query stack is postfix: {@code Object[] {name, min, max}} matches min to max inclusive (null: open),
 * ALL matches all, AND and OR join the two entries before, NOT inverts the one before. Sort: name to Boolean
 * ascending; aggregator: name (null for count) to function (count, sum, min, max, average).
 */
public class SearchBuilder {
  public enum Op { ALL, AND, OR, NOT }

  protected final List<Object> queryStack = new ArrayList<>();
  protected final Set<String> attributes = new LinkedHashSet<>();
  protected final Set<String> groupByAttrs = new LinkedHashSet<>();
  protected final List<NVPair> sortAttributes = new ArrayList<>();
  protected final List<NVPair> aggregatorList = new ArrayList<>();
  protected boolean includeValues;
  protected int maxResults = -1;

  public Search build() { return new Search(); }

  public class Search {
    public List<Object> getQueryStack() { return queryStack; }
    public boolean isIncludeValues() { return includeValues; }
    public Set<String> getAttributes() { return attributes; }
    public Set<String> getGroupByAttrs() { return groupByAttrs; }
    public List<NVPair> getSortAttributes() { return sortAttributes; }
    public List<NVPair> getAggregatorList() { return aggregatorList; }
    public int getMaxResults() { return maxResults; }
  }
}
