// Stand-in for the cache library: an element, with a unique id given at creation.
package net.sf.ehcache;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class Element implements Serializable {
  private static final AtomicLong IDS = new AtomicLong();

  private final Object key;
  private final Object value;
  final long id = IDS.incrementAndGet();

  public Element(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public Object getObjectKey() { return key; }
  public Object getObjectValue() { return value; }
}
