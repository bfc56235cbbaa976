/*
 * Base search result carrying the attribute pairs taken from one matched row.
 */
package com.symelia.search;

import java.util.List;

public class IndexQueryResult {
  private final List<NVPair> attributes;

  IndexQueryResult(List<NVPair> attributes) {
    this.attributes = attributes;
  }

  public List<NVPair> getAttributes() { return attributes; }
}
