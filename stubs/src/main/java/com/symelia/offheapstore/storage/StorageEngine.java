// Stand-in for the off-heap store: stores mappings as bytes, each named by an encoding.
package com.symelia.offheapstore.storage;

public interface StorageEngine<K, V> {
  Long writeMapping(K key, V value, int hash, int metadata);

  void freeMapping(long encoding, int hash, boolean removal);

  V readValue(long encoding);

  void clear();

  /** The copy's encoding (the same when it stays). */
  Long copyMapping(int hash, long encoding, int metadata);
}
