// Stand-in for the off-heap store: each mapping in its own buffer from the page source.
package com.symelia.offheapstore.storage;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.storage.listener.AbstractListenableStorageEngine;
import com.symelia.offheapstore.storage.portability.Portability;
import com.symelia.offheapstore.storage.restartable.RestartableDelegateStorageEngine;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A mapping's buffer: metadata, key length, key, value. Encodings are unique across engines. A
 * subclass may keep mappings in other engines: owner() and target() say which. Page size, thief
 * and victim are unused.
 */
@SuppressWarnings("unchecked")
public class OffHeapBufferStorageEngine<K, V> extends AbstractListenableStorageEngine<K, V> implements RestartableDelegateStorageEngine {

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
    final Long encoding = target(metadata).store(ByteBuffer.allocate(8 + k.remaining() + v.remaining()).putInt(metadata).putInt(k.remaining()).put(k).put(v).flip());
    if (encoding != null) {
      fireWritten(key, value, readBinaryKey(encoding), readBinaryValue(encoding), hash, metadata, encoding);
    }
    return encoding;
  }

  @Override
  public Long copyMapping(int hash, long encoding, int metadata) {
    final OffHeapBufferStorageEngine<K, V> to = target(metadata);
    final Long copy = owner(encoding) == to ? encoding : to.store(owner(encoding).mappings.get(encoding).duplicate().clear());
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
    final OffHeapBufferStorageEngine<K, V> owner = owner(encoding);
    owner.source.free(owner.mappings.remove(encoding));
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

  /** Decoded from a view of the stored bytes, which a LinkedNode writes back to. */
  @Override
  public V readValue(long encoding) {
    return (V) valuePortability.decode(view(encoding, false));
  }

  @Override
  public K readKey(long encoding, int hash) {
    return (K) keyPortability.decode(view(encoding, true));
  }

  @Override
  public int deriveMetadata(long encoding) {
    return owner(encoding).mappings.get(encoding).getInt(0);
  }

  @Override
  public ByteBuffer readBinaryKey(long encoding) {
    return copy(view(encoding, true));
  }

  @Override
  public ByteBuffer readBinaryValue(long encoding) {
    return copy(view(encoding, false));
  }

  private static ByteBuffer copy(ByteBuffer view) {
    return ByteBuffer.allocate(view.remaining()).put(view).flip();
  }

  private ByteBuffer view(long encoding, boolean key) {
    final ByteBuffer b = owner(encoding).mappings.get(encoding).duplicate().clear();
    final int keyEnd = 8 + b.getInt(4);
    return (key ? b.limit(keyEnd).position(8) : b.position(keyEnd)).slice();
  }
}
