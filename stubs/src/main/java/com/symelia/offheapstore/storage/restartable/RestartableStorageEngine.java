// Stand-in for the off-heap store: logs each write, free and clear of its engine to the restart log.
package com.symelia.offheapstore.storage.restartable;

import com.symelia.frs.RestartStore;
import com.symelia.offheapstore.storage.StorageEngine;
import com.symelia.offheapstore.storage.listener.ListenableStorageEngine;

import java.nio.ByteBuffer;

/** A written node takes its log record's lsn; only a removal is logged on free; synchronous is unused. */
public class RestartableStorageEngine<T extends StorageEngine<K, LinkedNode<V>> & RestartableDelegateStorageEngine, I, K, V>
    extends ListenableStorageEngine<K, V> {

  protected final T delegateStorageEngine;
  private final I identifier;
  private final RestartStore<I, ByteBuffer, ByteBuffer> transactionSource;

  public RestartableStorageEngine(I identifier, RestartStore<I, ByteBuffer, ByteBuffer> transactionSource, T storageEngine, boolean synchronous) {
    this.identifier = identifier;
    this.transactionSource = transactionSource;
    this.delegateStorageEngine = storageEngine;
  }

  protected int deriveMetadata(long encoding, int metadata) {
    return metadata;
  }

  @Override
  public Long writeMapping(K key, V value, int hash, int metadata) {
    final Long encoding = delegateStorageEngine.writeMapping(key, new LinkedNode<V>(value), hash, metadata);
    if (encoding != null) {
      final ByteBuffer k = delegateStorageEngine.readBinaryKey(encoding);
      final ByteBuffer v = delegateStorageEngine.readBinaryValue(encoding).position(LinkedNodePortability.HEADER).slice();
      final LinkedNode<V> node = delegateStorageEngine.readValue(encoding);
      node.setLsn(transactionSource.put(identifier, k, v, deriveMetadata(encoding, metadata)));
      node.flush();
      fireWritten(key, value, k, v, hash, metadata, encoding);
    }
    return encoding;
  }

  @Override
  public void freeMapping(long encoding, int hash, boolean removal) {
    if (removal) {
      transactionSource.remove(identifier, delegateStorageEngine.readBinaryKey(encoding));
    }
    delegateStorageEngine.freeMapping(encoding, hash, removal);
    fireFreed(encoding, hash, removal);
  }

  @Override
  public V readValue(long encoding) {
    return delegateStorageEngine.readValue(encoding).getValue();
  }

  @Override
  public void clear() {
    transactionSource.delete(identifier);
    delegateStorageEngine.clear();
    fireCleared();
  }

  @Override
  public Long copyMapping(int hash, long encoding, int metadata) {
    final Long copy = delegateStorageEngine.copyMapping(hash, encoding, metadata);
    if (copy != null) {
      fireCopied(hash, encoding, copy, metadata);
    }
    return copy;
  }
}
