// Stand-in for the off-heap store: a concurrent map split into segments by key hash.
package com.symelia.offheapstore.concurrent;

import com.symelia.offheapstore.Segment;
import com.symelia.offheapstore.pinning.PinnableSegment;
import com.symelia.offheapstore.util.Factory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/** Latency monitoring is not done. */
public abstract class AbstractConcurrentOffHeapMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {

  /** Every segment of this stand-in is pinnable. */
  protected final List<PinnableSegment<K, V>> segments = new ArrayList<PinnableSegment<K, V>>();

  public AbstractConcurrentOffHeapMap(Factory<? extends Segment<K, V>> segmentFactory, boolean latencyMonitoring) {
    this(segmentFactory, 16, latencyMonitoring);
  }

  public AbstractConcurrentOffHeapMap(Factory<? extends Segment<K, V>> segmentFactory, int concurrency, boolean latencyMonitoring) {
    for (int i = 0; i < concurrency; i++) {
      segments.add((PinnableSegment<K, V>) segmentFactory.newInstance());
    }
  }

  protected Segment<K, V> segmentFor(int hash) {
    return segments.get(Math.floorMod(hash ^ (hash >>> 16), segments.size()));
  }

  protected Segment<K, V> segmentFor(Object key) {
    return segmentFor(key.hashCode());
  }

  @Override
  public V get(Object key) {
    return segmentFor(key).get(key);
  }

  @Override
  public boolean containsKey(Object key) {
    return get(key) != null;
  }

  @Override
  public V put(K key, V value) {
    return segmentFor(key).put(key, value);
  }

  public V fill(K key, V value) {
    return segmentFor(key).fill(key, value);
  }

  @Override
  public V remove(Object key) {
    return segmentFor(key).remove(key);
  }

  @Override
  public V putIfAbsent(K key, V value) {
    final Segment<K, V> s = locked(key);
    try {
      return s.putIfAbsent(key, value);
    } finally {
      s.writeLock().unlock();
    }
  }

  @Override
  public boolean remove(Object key, Object value) {
    final Segment<K, V> s = locked(key);
    try {
      return s.remove(key, value);
    } finally {
      s.writeLock().unlock();
    }
  }

  @Override
  public boolean replace(K key, V oldValue, V newValue) {
    final Segment<K, V> s = locked(key);
    try {
      return s.replace(key, oldValue, newValue);
    } finally {
      s.writeLock().unlock();
    }
  }

  @Override
  public V replace(K key, V value) {
    final Segment<K, V> s = locked(key);
    try {
      return s.replace(key, value);
    } finally {
      s.writeLock().unlock();
    }
  }

  private Segment<K, V> locked(Object key) {
    final Segment<K, V> s = segmentFor(key);
    s.writeLock().lock();
    return s;
  }

  @Override
  public int size() {
    int size = 0;
    for (Segment<K, V> s : segments) {
      size += s.size();
    }
    return size;
  }

  @Override
  public void clear() {
    for (Segment<K, V> s : segments) {
      s.clear();
    }
  }

  /**
   * This set is a snapshot built by copying each segment's entries, so removing from it or calling
   * setValue on an entry leaves the map unchanged, unlike the live view that the Map contract asks
   * for.
   */
  @Override
  public Set<Entry<K, V>> entrySet() {
    final Set<Entry<K, V>> entries = new LinkedHashSet<Entry<K, V>>();
    for (Segment<K, V> s : segments) {
      entries.addAll(s.entrySet());
    }
    return entries;
  }

  protected abstract class AggregateIterator<T> implements Iterator<T> {

    protected final Iterator<PinnableSegment<K, V>> listIterator = segments.iterator();
    private Iterator<T> current = Collections.emptyIterator();

    protected abstract Iterator<T> getNextIterator();

    @Override
    public boolean hasNext() {
      while (!current.hasNext() && listIterator.hasNext()) {
        current = getNextIterator();
      }
      return current.hasNext();
    }

    @Override
    public T next() {
      hasNext();
      return current.next();
    }
  }
}
