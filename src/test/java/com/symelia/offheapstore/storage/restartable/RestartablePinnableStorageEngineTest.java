/*
 * Checks that pinning a stored key in a restartable engine relocates its node, gives it metadata 1
 * << 30 and records the key in the pins log, and that later writes are logged under the cache
 * identifier with the current metadata.
 */
package com.symelia.offheapstore.storage.restartable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symelia.frs.RestartStore;
import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.OffHeapPinnableClockCache;
import com.symelia.offheapstore.storage.listener.StorageEngineListener;
import com.symelia.offheapstore.storage.portability.SerializablePortability;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Test;

public class RestartablePinnableStorageEngineTest {

  @Test
  public void pinningRelocatesTheNodeAndLogsThePinnedKey() {
    final var p = new SerializablePortability();
    final var log = new RestartStore<String, ByteBuffer, ByteBuffer>();
    log.startup();
    final var engine = new RestartablePinnableStorageEngine<>("c", "pins", log, new RestartablePinnableOffHeapBufferStorageEngine<>(new PageSource(4096), 1024, p,
        new LinkedNodePortability<String>(p)), false);
    // The listener records each written encoding and both addresses of each copy, so seen holds
    // the put's encoding, then the copy's source and destination.
    final var seen = new ArrayList<Long>();
    engine.registerListener(new StorageEngineListener<Object, Object>() {
      public void written(Object key, Object value, ByteBuffer k, ByteBuffer v, int hash, int metadata, long encoding) {
        seen.add(encoding);
      }
      public void freed(long encoding, int hash, boolean removal) {
      }
      public void cleared() {
      }
      public void copied(int hash, long from, long to, int metadata) {
        seen.add(from);
        seen.add(to);
      }
    });
    final var segment = new OffHeapPinnableClockCache<>(engine);
    final var k = p.encode("k");
    segment.put("k", "v1");
    assertEquals(0, log.get("c").get(k).metadata());
    segment.setPinning("k", true);
    // The copy started at the node the put wrote; seen.get(2) is its new address.
    assertEquals(seen.get(0), seen.get(1));
    final var moved = engine.delegateStorageEngine.readValue(seen.get(2));
    assertEquals(1 << 30, engine.delegateStorageEngine.deriveMetadata(seen.get(2)));
    // The relocated node carries next Long.MIN_VALUE and lsn -1.
    assertEquals(Long.MIN_VALUE, moved.getNext());
    assertEquals(-1, moved.getLsn());
    assertTrue(log.get("pins").containsKey(k));
    segment.put("k", "v2");
    // After pinning, a plain put of the same key is logged with the pinned metadata instead of 0.
    assertEquals(1 << 30, log.get("c").get(k).metadata());
  }
}
