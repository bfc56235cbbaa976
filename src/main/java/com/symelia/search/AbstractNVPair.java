/*
 * Name and value pair held in two final fields. createNVPair returns an anonymous subclass because
 * the class is abstract; ByteArrayNVPair only narrows the constructor to byte[] values.
 */
package com.symelia.search;

public abstract class AbstractNVPair implements NVPair {
  private final String name;
  private final Object value;

  AbstractNVPair(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public static NVPair createNVPair(String name, Object value) {
    return new AbstractNVPair(name, value) { };
  }

  public String getName() { return name; }
  public Object getObjectValue() { return value; }

  public static class ByteArrayNVPair extends AbstractNVPair {
    public ByteArrayNVPair(String name, byte[] value) {
      super(name, value);
    }
  }
}
