// Stand-in for the off-heap store: a pinnable engine below the restartable layer, with an engine of pinned keys.
package com.symelia.offheapstore.storage.restartable;

public interface RestartablePinnableDelegateStorageEngine<U, K> extends RestartableDelegateStorageEngine {
  U getRestartablePinnedKeyEngine();
}
