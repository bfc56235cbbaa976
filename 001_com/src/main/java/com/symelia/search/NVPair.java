package com.symelia.search;

/**
 * An attribute name with its value.
 */
public interface NVPair {
  String getName();

  Object getObjectValue();
}
