package com.symelia.frs.object;

/**
 * Map that contains the in memory object data.
 *
 * @param <I> identifier type
 * @param <K> key type
 * @param <V> value type
 */
public interface ObjectManager<I, K, V> {

  /**
   * @return the lowest lsn still referenced by the object manager
   */
  long getLowestLsn();

  /**
   * returns the lsn for a mapping.
   *
   * @param identifier
   * @param key
   */
  long getLsn(I identifier, K key);

  /**
   * Adds a key value to an object.
   *
   * @param identifier
   * @param key
   * @param value
   * @param lowestLsn
   */
  void put(I identifier, K key, V value, long lowestLsn);

  /**
   * Removes this object and all associated key values
   *
   * @param identifier
   */
  void delete(I identifier);

  /**
   * Removes this key value. If the ObjectManager no longer references any key values it should remove itself.
   *
   * @param identifier
   * @param key
   */
  void remove(I identifier, K key);

  /**
   * Adds a key value to an object without notification
   *
   * @param identifier
   * @param key
   * @param value
   * @param lowestLsn
   */
  void replayPut(I identifier, K key, V value, long lowestLsn);

  /**
   * Fetches the an object manager entry with the object locked, the lsn available to read, and a 
   *  lowest lsn to use when moving the object.
   * 
   * @return entry or null
   */
  ObjectManagerEntry<I, K, V> acquireCompactionEntry(long max);

  /**
   * Releases the entry 
   */
  void releaseCompactionEntry(ObjectManagerEntry<I, K, V> entry);

  /**
   * Updates the objects associated with the entry to point to a new Lsn
   * 
   * @param lsn new lsn
   */
  void updateLsn(ObjectManagerEntry<I, K, V> entry, long lsn);

  long size();

  long sizeInBytes();

  void updateLowestLsn();
}
