package com.symelia.search;

import java.util.List;

public class NonGroupedQueryResult extends IndexQueryResult {
  NonGroupedQueryResult(List<NVPair> attributes, ValueID value) {
    super(attributes, value, null, null);
  }
}
