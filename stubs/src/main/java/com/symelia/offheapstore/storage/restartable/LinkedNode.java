// Stand-in for the off-heap store: a value with its log links and log sequence number.
package com.symelia.offheapstore.storage.restartable;

import java.nio.ByteBuffer;

/** A node read from an engine writes next, previous and lsn back to its stored bytes on flush(). */
public class LinkedNode<T> {

  private final T value;
  private final ByteBuffer buffer;
  private long next = Long.MIN_VALUE;
  private long previous = Long.MIN_VALUE;
  private long lsn = -1;

  public LinkedNode(T value) {
    this(value, null);
  }

  LinkedNode(T value, ByteBuffer buffer) {
    this.value = value;
    this.buffer = buffer;
    if (buffer != null) {
      next = buffer.getLong(0);
      previous = buffer.getLong(8);
      lsn = buffer.getLong(16);
    }
  }

  public T getValue() {
    return value;
  }

  public long getNext() {
    return next;
  }

  public long getPrevious() {
    return previous;
  }

  public long getLsn() {
    return lsn;
  }

  public void setNext(long next) {
    this.next = next;
  }

  public void setPrevious(long previous) {
    this.previous = previous;
  }

  public void setLsn(long lsn) {
    this.lsn = lsn;
  }

  public void flush() {
    buffer.putLong(0, next).putLong(8, previous).putLong(16, lsn);
  }
}
