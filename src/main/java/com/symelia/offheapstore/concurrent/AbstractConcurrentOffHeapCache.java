package com.symelia.offheapstore.concurrent;

import com.symelia.offheapstore.Segment;
import com.symelia.offheapstore.exceptions.OversizeMappingException;
import com.symelia.offheapstore.util.Factory;

import java.util.concurrent.locks.Lock;

/**
 * Makes a segmented off-heap map behave as a cache. When a write throws OversizeMappingException,
 * every other segment is shrunk under its own write lock and the write is tried again. put,
 * putIfAbsent and both replace variants loop until the write succeeds or a shrink pass evicts
 * nothing, in which case the exception propagates to the caller. fill never evicts: an oversize
 * fill is dropped.
 */
public abstract class AbstractConcurrentOffHeapCache<K, V> extends AbstractConcurrentOffHeapMap<K, V> {

  public AbstractConcurrentOffHeapCache(Factory<? extends Segment<K, V>> segmentFactory, boolean latencyMonitoring) {
    super(segmentFactory, latencyMonitoring);
  }

  public AbstractConcurrentOffHeapCache(Factory<? extends Segment<K, V>> segmentFactory, int concurrency, boolean latencyMonitoring) {
    super(segmentFactory, concurrency, latencyMonitoring);
  }

  @Override
  public V put(K key, V value) {
    // The loop exits only by a successful write or by rethrowing once a shrink pass over the other
    // segments reports that nothing was evicted.
    while (true) {
      try {
        return super.put(key, value);
      } catch (OversizeMappingException e) {
        if (!handleOversizeMappingException(key.hashCode())) {
          throw e;
        }
      }
    }
  }

  @Override
  public V fill(K key, V value) {
    try {
      return super.fill(key, value);
    } catch (OversizeMappingException e) {
      // An oversize fill is abandoned without shrinking other segments, and null is returned in
      // place of a previous value.
      return null;
    }
  }

  @Override
  public V putIfAbsent(K key, V value) {
    while (true) {
      try {
        return super.putIfAbsent(key, value);
      } catch (OversizeMappingException e) {
        if (!handleOversizeMappingException(key.hashCode())) {
          throw e;
        }
      }
    }
  }

  @Override
  public boolean replace(K key, V oldValue, V newValue) {
    while (true) {
      try {
        return super.replace(key, oldValue, newValue);
      } catch (OversizeMappingException e) {
        if (!handleOversizeMappingException(key.hashCode())) {
          throw e;
        }
      }
    }
  }

  @Override
  public V replace(K key, V value) {
    while (true) {
      try {
        return super.replace(key, value);
      } catch (OversizeMappingException e) {
        if (!handleOversizeMappingException(key.hashCode())) {
          throw e;
        }
      }
    }
  }

  /**
   * Tries to evict data from other segments to allow expansion of the target
   * segment.
   * 
   * @param hash real hash of the key requiring expansion
   * 
   * @return {@code true} if any data was evicted, {@code false} otherwise
   */
  public final boolean handleOversizeMappingException(int hash) {
    boolean evicted = false;
    Segment<?, ?> target = segmentFor(hash);
    for (Segment<?, ?> s : segments) {
      // The target segment is skipped, so only other segments lose data, and the retried write is
      // left to grow the target.
      if (s != target) {
        Lock l = s.writeLock();
        // Each segment is locked, shrunk and unlocked in turn, so at most one segment lock is held
        // at a time.
        l.lock();
        try {
          // The |= keeps the result true once any segment has evicted, while the loop still visits
          // every remaining segment.
          evicted |= s.shrink();
        } finally {
          l.unlock();
        }
      }
    }
    return evicted;
  }
}
