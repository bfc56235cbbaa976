package com.symelia.offheapstore.pinning.concurrent;

import com.symelia.offheapstore.Segment;
import com.symelia.offheapstore.concurrent.AbstractConcurrentOffHeapCache;
import com.symelia.offheapstore.exceptions.OversizeMappingException;
import com.symelia.offheapstore.pinning.AbstractPinnableOffHeapClockCache;
import com.symelia.offheapstore.pinning.PinnableCache;
import com.symelia.offheapstore.pinning.PinnableSegment;
import com.symelia.offheapstore.util.Factory;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Adds pinning to the shrinking cache. Pin flags are kept in the segment chosen by each key, and
 * setPinning reuses the evict-and-retry loop when marking a key needs more room. pinnedKeySet is a
 * lazily created view that chains the segments' own pinned key sets; its size sums theirs, and its
 * contains checks the owning segment. unpinAll asks each segment in turn to unpin its keys.
 */
public abstract class AbstractPinnableConcurrentOffHeapCache<K, V> extends AbstractConcurrentOffHeapCache<K, V> implements PinnableCache<K, V> {

  /**
   * Built on first use and then cached without synchronization, so concurrent first calls may each
   * build a view; the view has no fields of its own, so any of them behaves the same.
   */
  private Set<K> pinnedKeySet;

  public AbstractPinnableConcurrentOffHeapCache(Factory<? extends PinnableSegment<K, V>> segmentFactory, boolean latencyMonitoring) {
    super(segmentFactory, latencyMonitoring);
  }

  public AbstractPinnableConcurrentOffHeapCache(Factory<? extends PinnableSegment<K, V>> segmentFactory, int concurrency, boolean latencyMonitoring) {
    super(segmentFactory, concurrency, latencyMonitoring);
  }

  @Override
  public boolean isPinned(Object key) {
    return segmentFor(key).isPinned(key);
  }

  @Override
  public void setPinning(K key, boolean pinned) {
    while (true) {
      try {
        segmentFor(key).setPinning(key, pinned);
        return;
      } catch (OversizeMappingException e) {
        // The key's own hash picks the segment to spare, and a false result means no other segment
        // evicted anything, so the original exception is rethrown.
        if (!handleOversizeMappingException(key.hashCode())) {
          throw e;
        }
      }
    }
  }

  public Set<K> pinnedKeySet() {
    Set<K> pks = pinnedKeySet;
    return (pks != null) ? pks : (pinnedKeySet = new AggregatePinnedKeySet());
  }

  @Override
  public void unpinAll() {
    for (Segment<K, V> s : segments) {
      ((PinnableSegment<K, V>) s).unpinAll();
    }
  }

  /**
   * Narrows the return type so pinning calls need no cast; this relies on the constructors
   * accepting only factories of PinnableSegment.
   */
  @Override
  protected PinnableSegment<K, V> segmentFor(Object key) {
    return (PinnableSegment<K, V>) super.segmentFor(key);
  }

  private class AggregatePinnedKeySet extends AbstractSet<K> {

    @Override
    public Iterator<K> iterator() {
      return new AggregateIterator<K>() {

        @Override
        protected Iterator<K> getNextIterator() {
          // Each call advances listIterator by one element and iterates that element's pinned key
          // set.
          return listIterator.next().pinnedKeySet().iterator();
        }
      };
    }

    @Override
    public int size() {
      int size = 0;
      for (Segment<K, V> segment : segments) {
        // The cast here is to AbstractPinnableOffHeapClockCache rather than PinnableSegment, so
        // size works only when the segments are of that class.
        size += ((AbstractPinnableOffHeapClockCache<K, V>) segment).pinnedKeySet().size();
      }
      return size;
    }

    @Override
    public boolean remove(Object o) {
      // Removal through the view is refused; pins are changed with setPinning or unpinAll instead.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) {
      // A key counts only when it is both pinned and still mapped, so a pin flag on an absent key
      // is not reported.
      return isPinned(o) && containsKey(o);
    }
  }
}
