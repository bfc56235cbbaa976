// Stand-in for the off-heap store: each mapping in its own buffer from the page source.
package com.symelia.offheapstore.storage;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.storage.listener.ListenableStorageEngine;
import com.symelia.offheapstore.storage.portability.Portability;
import com.symelia.offheapstore.storage.restartable.RestartableDelegateStorageEngine;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A mapping's buffer: metadata, key length, key, value; reads are views of it. Encodings are unique
 * across engines; owner() and target() name the engine holding one. Page size, thief and victim are unused.
 */
@SuppressWarnings("unchecked")
public class OffHeapBufferStorageEngine<K, V> extends ListenableStorageEngine<K, V> implements RestartableDelegateStorageEngine {

  private static final AtomicLong ENCODINGS = new AtomicLong();

  private final Map<Long, ByteBuffer> mappings = new HashMap<Long, ByteBuffer>();
  private final PageSource source;
  private final Portability<? super K> keyPortability;
  private final Portability<? super V> valuePortability;

  public OffHeapBufferStorageEngine(PageSource source, int pageSize, Portability<? super K> keyPortability,
      Portability<? super V> valuePortability, boolean thief, boolean victim) {
    this.source = source;
    this.keyPortability = keyPortability;
    this.valuePortability = valuePortability;
  }

  protected OffHeapBufferStorageEngine<K, V> owner(long encoding) {
    return this;
  }

  protected OffHeapBufferStorageEngine<K, V> target(int metadata) {
    return this;
  }

  public boolean owns(long encoding) {
    return mappings.containsKey(encoding);
  }

  @Override
  public Long writeMapping(K key, V value, int hash, int metadata) {
    final ByteBuffer k = keyPortability.encode(key);
    final ByteBuffer v = valuePortability.encode(value);
    final Long encoding = target(metadata).store(ByteBuffer.allocate(8 + k.remaining() + v.remaining()).putInt(metadata).putInt(k.remaining()).put(k.duplicate()).put(v.duplicate()).flip());
    if (encoding != null) {
      fireWritten(key, value, k, v, hash, metadata, encoding);
    }
    return encoding;
  }

  @Override
  public Long copyMapping(int hash, long encoding, int metadata) {
    final OffHeapBufferStorageEngine<K, V> to = target(metadata);
    final Long copy = owner(encoding) == to ? (Long) encoding : to.store(owner(encoding).mappings.get(encoding).duplicate().clear());
    if (copy != null) {
      to.mappings.get(copy).putInt(0, metadata);
      fireCopied(hash, encoding, copy, metadata);
    }
    return copy;
  }

  private Long store(ByteBuffer content) {
    final ByteBuffer b = source.allocate(content.remaining());
    if (b == null) {
      return null;
    }
    final long encoding = ENCODINGS.incrementAndGet();
    mappings.put(encoding, b.put(content));
    return encoding;
  }

  @Override
  public void freeMapping(long encoding, int hash, boolean removal) {
    source.free(owner(encoding).mappings.remove(encoding));
    fireFreed(encoding, hash, removal);
  }

  @Override
  public void clear() {
    for (ByteBuffer b : mappings.values()) {
      source.free(b);
    }
    mappings.clear();
    fireCleared();
  }

  @Override
  public V readValue(long encoding) {
    return (V) valuePortability.decode(view(encoding, false));
  }

  @Override
  public int deriveMetadata(long encoding) {
    return owner(encoding).mappings.get(encoding).getInt(0);
  }

  @Override
  public ByteBuffer readBinaryKey(long encoding) {
    return view(encoding, true);
  }

  @Override
  public ByteBuffer readBinaryValue(long encoding) {
    return view(encoding, false);
  }

  private ByteBuffer view(long encoding, boolean key) {
    final ByteBuffer b = owner(encoding).mappings.get(encoding).duplicate().clear();
    final int keyEnd = 8 + b.getInt(4);
    return (key ? b.limit(keyEnd).position(8) : b.position(keyEnd)).slice();
  }
}
