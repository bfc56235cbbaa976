package com.symelia.offheapstore.storage.listener;

import java.nio.ByteBuffer;

/**
 * Declares callbacks for writes, frees, copies and clears in a storage engine, passing hashes and
 * encodings where they apply.
 */
public interface StorageEngineListener<K, V> {
  void written(K key, V value, ByteBuffer k, ByteBuffer v, int hash, int metadata, long encoding);
  void freed(long encoding, int hash, boolean removal);
  void cleared();
  void copied(int hash, long from, long to, int metadata);
}
