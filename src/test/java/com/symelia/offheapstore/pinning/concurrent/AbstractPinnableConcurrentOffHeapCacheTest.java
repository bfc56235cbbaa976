/*
 * Tests a two-segment pinnable clock cache whose engines draw from one 1200-byte page source, so a
 * few small string mappings fill it and eviction, fill, oversize failure and pinning become
 * observable.
 */
package com.symelia.offheapstore.pinning.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.symelia.offheapstore.exceptions.OversizeMappingException;
import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.OffHeapPinnableClockCache;
import com.symelia.offheapstore.pinning.PinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.portability.SerializablePortability;

import java.util.TreeSet;

import org.junit.Test;

public class AbstractPinnableConcurrentOffHeapCacheTest {

  private final SerializablePortability p = new SerializablePortability();
  private final AbstractPinnableConcurrentOffHeapCache<Integer, String> cache = new ConcurrentOffHeapPinnableClockCache<Integer, String>(
      OffHeapPinnableClockCache.createFactory(PinnableOffHeapBufferStorageEngine.createFactory(new PageSource(1200), 1024, p, p, false, false)), 2);

  @Test
  public void putEvictsFromOtherSegmentsAndFillDoesNot() {
    for (int i = 1; i < 30; i += 2) {
      cache.put(i, "v");
    }
    final int full = cache.size();
    // fill returns null and leaves the size unchanged, while the put that follows keeps the size
    // equal yet stores key 0, so put made room by evicting.
    assertNull(cache.fill(0, "v"));
    assertEquals(full, cache.size());
    cache.put(0, "v");
    assertEquals("v", cache.get(0));
    assertEquals(full, cache.size());
    try {
      cache.put(2, "x".repeat(2000));
      fail();
    } catch (OversizeMappingException e) {
      // A 2000-character value does not fit; the failed put leaves the cache empty.
      assertEquals(0, cache.size());
    }
  }

  @Test
  public void pinningInAFullSegmentEvictsAnotherMapping() {
    for (int i = 1; i < 30; i += 2) {
      cache.put(i, "v");
    }
    final int full = cache.size();
    cache.setPinning(29, true);
    assertTrue(cache.isPinned(29));
    assertEquals("v", cache.get(29));
    // Pinning key 29 costs one other mapping, so the size drops by one.
    assertEquals(full - 1, cache.size());
  }

  /**
   * The final remove on the pinned key set is the call expected to throw.
   */
  @Test(expected = UnsupportedOperationException.class)
  public void pinnedMappingsStayAndMakeThePinnedKeySet() {
    cache.put(1, "v");
    cache.setPinning(1, true);
    cache.setPinning(4, true);
    cache.setPinning(5, true);
    for (int i = 2; i < 40; i++) {
      cache.put(i, "v");
    }
    cache.remove(5);
    assertFalse(cache.containsKey(3));
    // Removing pinned key 5 keeps its pin, yet the pinned key set lists only keys with mappings,
    // here 1 and 4; key 3 was evicted while the pinned keys stayed.
    assertTrue(cache.isPinned(5));
    final var pinned = cache.pinnedKeySet();
    assertEquals(2, pinned.size());
    assertEquals("[1, 4]", new TreeSet<Integer>(pinned).toString());
    assertFalse(pinned.contains(5));
    cache.unpinAll();
    assertFalse(cache.isPinned(1));
    // The set is a live view: after unpinAll it is empty without being fetched again.
    assertTrue(pinned.isEmpty());
    pinned.remove(1);
  }
}
