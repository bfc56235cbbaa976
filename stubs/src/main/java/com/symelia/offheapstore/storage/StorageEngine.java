// Stand-in for the off-heap store library: stores mappings as bytes, each named by an encoding.
package com.symelia.offheapstore.storage;

public interface StorageEngine<K, V> {
  /** Null when there is no space. */
  Long writeMapping(K key, V value, int hash, int metadata);

  void freeMapping(long encoding, int hash, boolean removal);

  V readValue(long encoding);

  K readKey(long encoding, int hash);

  void clear();

  /** The copy's encoding (the same when it stays), null when there is no space. */
  Long copyMapping(int hash, long encoding, int metadata);
}
