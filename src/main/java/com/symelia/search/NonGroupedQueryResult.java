/*
 * Result for one matched row: its attribute pairs plus a value id that is null unless values were
 * requested.
 */
package com.symelia.search;

import java.util.List;

public class NonGroupedQueryResult extends IndexQueryResult {
  private final ValueID value;

  NonGroupedQueryResult(List<NVPair> attributes, ValueID value) {
    super(attributes);
    this.value = value;
  }

  public ValueID getValue() { return value; }
}
