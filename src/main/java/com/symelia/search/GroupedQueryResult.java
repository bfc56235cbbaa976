/*
 * Result for one group of a grouped search: the attributes of the group's first sorted row, its
 * group-by values, and aggregators fed with every row of that group.
 */
package com.symelia.search;

import com.symelia.search.aggregator.Aggregator;

import java.util.List;

public class GroupedQueryResult extends IndexQueryResult {
  private final List<NVPair> groupedAttributes;
  private final List<Aggregator> aggregators;

  GroupedQueryResult(List<NVPair> attributes, List<NVPair> groupedAttributes, List<Aggregator> aggregators) {
    super(attributes);
    this.groupedAttributes = groupedAttributes;
    this.aggregators = aggregators;
  }

  public List<NVPair> getGroupedAttributes() { return groupedAttributes; }
  public List<Aggregator> getAggregators() { return aggregators; }
}
