// Stand-in for the off-heap store library: a segment whose keys can be pinned.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.Segment;

import java.util.Set;

public interface PinnableSegment<K, V> extends Segment<K, V>, PinnableCache<K, V> {
  /** The keys both pinned and mapped. */
  Set<K> pinnedKeySet();
}
