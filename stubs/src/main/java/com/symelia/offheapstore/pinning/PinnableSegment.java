// Stand-in for the off-heap store: a segment whose keys can be pinned.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.Segment;

import java.util.Set;

public interface PinnableSegment<K, V> extends Segment<K, V>, PinnableCache<K, V> {
  Set<K> pinnedKeySet();
}
