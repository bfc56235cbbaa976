package com.symelia.search;

import com.symelia.search.aggregator.Aggregator;

import java.util.List;

public class GroupedQueryResult extends IndexQueryResult {
  GroupedQueryResult(List<NVPair> attributes, List<NVPair> groupedAttributes, List<Aggregator> aggregators) {
    super(attributes, null, groupedAttributes, aggregators);
  }
}
