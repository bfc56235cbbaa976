package com.symelia.search;

import com.symelia.search.aggregator.Aggregator;

import java.util.List;

public class IndexQueryResult {
  private final List<NVPair> attributes;
  private final ValueID value;
  private final List<NVPair> groupedAttributes;
  private final List<Aggregator> aggregators;

  IndexQueryResult(List<NVPair> attributes, ValueID value, List<NVPair> groupedAttributes, List<Aggregator> aggregators) {
    this.attributes = attributes;
    this.value = value;
    this.groupedAttributes = groupedAttributes;
    this.aggregators = aggregators;
  }

  public List<NVPair> getAttributes() { return attributes; }
  public ValueID getValue() { return value; }
  public List<NVPair> getGroupedAttributes() { return groupedAttributes; }
  public List<Aggregator> getAggregators() { return aggregators; }
}
