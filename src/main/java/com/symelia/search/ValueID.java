/*
 * Wraps the long value id stored with each indexed entry.
 */
package com.symelia.search;

public class ValueID {
  private final long id;

  public ValueID(long id) {
    this.id = id;
  }

  public long toLong() { return id; }
}
