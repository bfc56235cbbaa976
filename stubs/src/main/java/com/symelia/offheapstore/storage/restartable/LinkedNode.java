// Stand-in for the off-heap store: a value with its log links and log sequence number.
package com.symelia.offheapstore.storage.restartable;

import java.nio.ByteBuffer;

/**
 * Next, previous and lsn live in header bytes: a node read from an engine writes them straight
 * back, so flush() has nothing left to do.
 */
public class LinkedNode<T> {

  private final T value;
  private final ByteBuffer header;

  public LinkedNode(T value) {
    this(value, ByteBuffer.allocate(24).putLong(0, Long.MIN_VALUE).putLong(8, Long.MIN_VALUE).putLong(16, -1));
  }

  LinkedNode(T value, ByteBuffer header) {
    this.value = value;
    this.header = header;
  }

  public T getValue() {
    return value;
  }

  public long getNext() {
    return header.getLong(0);
  }

  public long getPrevious() {
    return header.getLong(8);
  }

  public long getLsn() {
    return header.getLong(16);
  }

  public void setNext(long next) {
    header.putLong(0, next);
  }

  public void setPrevious(long previous) {
    header.putLong(8, previous);
  }

  public void setLsn(long lsn) {
    header.putLong(16, lsn);
  }

  public void flush() {
  }
}
