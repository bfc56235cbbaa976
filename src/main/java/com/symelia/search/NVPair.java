/*
 * Name and value pair used for attributes, sort specs and aggregator specs.
 */
package com.symelia.search;

public interface NVPair {
  String getName();

  Object getObjectValue();
}
