// Stand-in for the off-heap store: a storage engine that keeps pinned mappings apart.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.storage.StorageEngine;

public interface PinnableStorageEngine<K, V> extends StorageEngine<K, V> {
  int PINNED = 1 << 30;

  /** Where pinned keys are recorded; null when they are not. */
  StorageEngine<K, Boolean> getPinnedKeyEngine();
}
