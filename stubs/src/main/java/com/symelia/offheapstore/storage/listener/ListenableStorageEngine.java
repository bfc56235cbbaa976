// Stand-in for the off-heap store: a storage engine that tells listeners what it does.
package com.symelia.offheapstore.storage.listener;

import com.symelia.offheapstore.storage.StorageEngine;

public interface ListenableStorageEngine<K, V> extends StorageEngine<K, V> {
  void registerListener(StorageEngineListener<? super K, ? super V> listener);
}
