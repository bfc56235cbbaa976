// Stand-in for the restart log: keeps what is logged per identifier in memory only; nothing outlives the JVM.
package com.symelia.frs;

import java.util.HashMap;
import java.util.Map;

public class RestartStore<I, K, V> {

  public record Entry<V>(V value, int metadata, long lsn) {
  }

  private final Map<I, Map<K, Entry<V>>> log = new HashMap<I, Map<K, Entry<V>>>();
  private long lsn;
  private boolean running;

  public synchronized void startup() {
    running = true;
  }

  public synchronized void shutdown() {
    running = false;
  }

  public synchronized long put(I identifier, K key, V value, int metadata) {
    entries(identifier).put(key, new Entry<V>(value, metadata, ++lsn));
    return lsn;
  }

  public synchronized void remove(I identifier, K key) {
    entries(identifier).remove(key);
  }

  public synchronized void delete(I identifier) {
    entries(identifier).clear();
  }

  public synchronized Map<K, Entry<V>> get(I identifier) {
    return new HashMap<K, Entry<V>>(entries(identifier));
  }

  private Map<K, Entry<V>> entries(I identifier) {
    if (!running) {
      throw new IllegalStateException("restart store not started");
    }
    log.putIfAbsent(identifier, new HashMap<K, Entry<V>>());
    return log.get(identifier);
  }
}
