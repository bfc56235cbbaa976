// Stand-in for the off-heap store: a storage engine that tells listeners what it does.
package com.symelia.offheapstore.storage.listener;

import com.symelia.offheapstore.storage.StorageEngine;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenableStorageEngine<K, V> implements StorageEngine<K, V> {

  private final List<StorageEngineListener<? super K, ? super V>> listeners = new CopyOnWriteArrayList<StorageEngineListener<? super K, ? super V>>();

  public void registerListener(StorageEngineListener<? super K, ? super V> listener) {
    listeners.add(listener);
  }

  protected void fireWritten(K key, V value, ByteBuffer k, ByteBuffer v, int hash, int metadata, long encoding) {
    for (StorageEngineListener<? super K, ? super V> l : listeners) {
      l.written(key, value, k.duplicate(), v.duplicate(), hash, metadata, encoding);
    }
  }

  protected void fireFreed(long encoding, int hash, boolean removal) {
    for (StorageEngineListener<? super K, ? super V> l : listeners) {
      l.freed(encoding, hash, removal);
    }
  }

  protected void fireCleared() {
    for (StorageEngineListener<? super K, ? super V> l : listeners) {
      l.cleared();
    }
  }

  protected void fireCopied(int hash, long from, long to, int metadata) {
    for (StorageEngineListener<? super K, ? super V> l : listeners) {
      l.copied(hash, from, to, metadata);
    }
  }
}
