/*
 * Heap store that writes each put and remove to the restart store before applying it to the
 * in-memory map it inherits from MemoryStore, so the log receives a change the heap has not yet
 * made. Entries are logged under the cache's name, with key and element serialized to byte buffers
 * by one shared portability. Instances come only from create, because the constructor is private.
 */
package net.sf.ehcache.store.heap;

import com.symelia.frs.RestartStore;
import com.symelia.offheapstore.storage.portability.SerializablePortability;

import java.io.Serializable;
import java.nio.ByteBuffer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.pool.Pool;
import net.sf.ehcache.pool.PoolableStore;
import net.sf.ehcache.store.MemoryStore;
import net.sf.ehcache.store.restartability.EhcacheRestartability;

/**
 * A heap-only store whose writes and removals are logged to the restart store under the cache's
 * name.
 */
public class RestartableHeapOnlyStore extends MemoryStore {
  private final SerializablePortability portability = new SerializablePortability();
  private final RestartStore<String, ByteBuffer, ByteBuffer> restartStore;
  private final String identifier;

  private RestartableHeapOnlyStore(RestartStore<String, ByteBuffer, ByteBuffer> restartStore, String identifier) {
    this.restartStore = restartStore;
    this.identifier = identifier;
  }

  public static RestartableHeapOnlyStore create(EhcacheRestartability restartability, boolean synchronousWrites, Cache cache,
                                                Pool<PoolableStore> onHeapPool) {
    return new RestartableHeapOnlyStore(restartability.getRestartStore(), cache.getName());
  }

  @Override
  public boolean put(Element element) {
    // The key must be Serializable or the cast throws before anything is logged; the mapping is
    // logged with metadata 0.
    restartStore.put(identifier, portability.encode((Serializable) element.getObjectKey()), portability.encode(element), 0);
    return super.put(element);
  }

  @Override
  public Element remove(Object key) {
    restartStore.remove(identifier, portability.encode((Serializable) key));
    return super.remove(key);
  }
}
