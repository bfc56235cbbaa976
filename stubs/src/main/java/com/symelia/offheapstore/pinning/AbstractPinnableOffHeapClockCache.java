// Stand-in for the off-heap store: a segment mapping keys to encodings over one storage engine.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.exceptions.OversizeMappingException;
import com.symelia.offheapstore.storage.StorageEngine;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** Evicts least recently used unpinned mappings for room. A pin outlives its key's removal. */
public abstract class AbstractPinnableOffHeapClockCache<K, V> extends AbstractMap<K, V> implements PinnableSegment<K, V> {

  private final SegmentLock lock = new SegmentLock();
  private final Map<K, Long> encodings = new LinkedHashMap<K, Long>(16, 0.75f, true);
  /** Pinned keys, each to its encoding in the pinned-key engine (null without one). */
  private final Map<K, Long> pins = new HashMap<K, Long>();
  private final StorageEngine<K, V> storageEngine;

  public AbstractPinnableOffHeapClockCache(StorageEngine<K, V> storageEngine) {
    this.storageEngine = storageEngine;
  }

  @Override
  public Lock writeLock() {
    return lock;
  }

  @Override
  public V get(Object key) {
    lock.lock();
    try (lock) {
      final Long encoding = encodings.get(key);
      return encoding == null ? null : storageEngine.readValue(encoding);
    }
  }

  @Override
  public int size() {
    lock.lock();
    try (lock) {
      return encodings.size();
    }
  }

  @Override
  public V put(K key, V value) {
    return put(key, value, true);
  }

  @Override
  public V fill(K key, V value) {
    return put(key, value, false);
  }

  private V put(K key, V value, boolean evict) {
    lock.lock();
    try (lock) {
      Long encoding;
      while ((encoding = storageEngine.writeMapping(key, value, key.hashCode(), pins.containsKey(key) ? PinnableStorageEngine.PINNED : 0)) == null) {
        makeRoom(evict, key);
      }
      return free(encodings.put(key, encoding), key, false);
    }
  }

  private V free(Long encoding, Object key, boolean removal) {
    if (encoding == null) {
      return null;
    }
    final V value = storageEngine.readValue(encoding);
    storageEngine.freeMapping(encoding, key.hashCode(), removal);
    return value;
  }

  private void makeRoom(boolean evict, Object keep) {
    if (!evict || !evict(keep)) {
      throw new OversizeMappingException("no room for a mapping in this segment");
    }
  }

  @Override
  public boolean shrink() {
    return evict(null);
  }

  private boolean evict(Object keep) {
    lock.lock();
    try (lock) {
      for (K k : encodings.keySet()) {
        if (!pins.containsKey(k) && !k.equals(keep)) {
          remove(k);
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public V remove(Object key) {
    lock.lock();
    try (lock) {
      return free(encodings.remove(key), key, true);
    }
  }

  @Override
  public void clear() {
    lock.lock();
    try (lock) {
      encodings.clear();
      storageEngine.clear();
    }
  }

  /**
   * Values are decoded into a copied map, so the returned set neither tracks nor writes back to
   * the segment, unlike the live view that the Map contract asks for.
   */
  @Override
  public Set<Entry<K, V>> entrySet() {
    lock.lock();
    try (lock) {
      final Map<K, V> copy = new LinkedHashMap<K, V>();
      for (Entry<K, Long> e : encodings.entrySet()) {
        copy.put(e.getKey(), storageEngine.readValue(e.getValue()));
      }
      return copy.entrySet();
    }
  }

  @Override
  public boolean isPinned(Object key) {
    lock.lock();
    try (lock) {
      return pins.containsKey(key);
    }
  }

  @Override
  public void setPinning(K key, boolean pinned) {
    lock.lock();
    try (lock) {
      if (pins.containsKey(key) == pinned) {
        return;
      }
      final int hash = key.hashCode();
      final Long encoding = encodings.get(key);
      Long copy = encoding;
      while (encoding != null && (copy = storageEngine.copyMapping(hash, encoding, pinned ? PinnableStorageEngine.PINNED : 0)) == null) {
        makeRoom(true, key);
      }
      if (copy != null && !copy.equals(encoding)) {
        encodings.put(key, copy);
        storageEngine.freeMapping(encoding, hash, false);
      }
      final StorageEngine<K, Boolean> keyEngine = storageEngine instanceof PinnableStorageEngine<K, V> engine ? engine.getPinnedKeyEngine() : null;
      if (!pinned) {
        final Long keyEncoding = pins.remove(key);
        if (keyEncoding != null) {
          keyEngine.freeMapping(keyEncoding, hash, true);
        }
        return;
      }
      Long keyEncoding = null;
      while (keyEngine != null && (keyEncoding = keyEngine.writeMapping(key, Boolean.TRUE, hash, 0)) == null) {
        makeRoom(true, key);
      }
      pins.put(key, keyEncoding);
    }
  }

  @Override
  public void unpinAll() {
    lock.lock();
    try (lock) {
      for (K key : new ArrayList<K>(pins.keySet())) {
        setPinning(key, false);
      }
    }
  }

  @Override
  public Set<K> pinnedKeySet() {
    lock.lock();
    try (lock) {
      final Set<K> keys = new HashSet<K>(pins.keySet());
      keys.retainAll(encodings.keySet());
      return keys;
    }
  }

  /** Unlocked when the try block that names it ends. */
  private static final class SegmentLock extends ReentrantLock implements AutoCloseable {
    @Override
    public void close() {
      unlock();
    }
  }
}
