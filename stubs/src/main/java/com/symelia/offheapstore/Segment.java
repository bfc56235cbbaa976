// Stand-in for the off-heap store: one segment of a concurrent off-heap map.
package com.symelia.offheapstore;

import java.util.Map;
import java.util.concurrent.locks.Lock;

/** Each method runs under writeLock(); hold it to join several into one step. */
public interface Segment<K, V> extends Map<K, V> {
  Lock writeLock();

  /** Evicts one unpinned mapping; false when there is none. */
  boolean shrink();

  /** A put that evicts nothing: OversizeMappingException when there is no room. */
  V fill(K key, V value);
}
