package com.symelia.offheapstore.storage.restartable;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.PinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.OffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.StorageEngine;
import com.symelia.offheapstore.storage.portability.BooleanPortability;
import com.symelia.offheapstore.storage.portability.Portability;
import com.symelia.offheapstore.util.Factory;

/**
 * Extends the pinnable off-heap buffer engine with a second off-heap engine that holds one
 * LinkedNode<Boolean> per key, and returns it as the restartable pinned-key engine. Both engines
 * take pages from the same PageSource, with the same page size and key portability. The shorter
 * constructor and the shorter factory pass false for thief and victim. deriveMetadata maps an
 * encoding back to the internal engine that holds it: 0 for the normal engine and PINNED for the
 * pinned one.
 */
public class RestartablePinnableOffHeapBufferStorageEngine<K, V> extends PinnableOffHeapBufferStorageEngine<K, V> implements
    RestartablePinnableDelegateStorageEngine<OffHeapBufferStorageEngine<K, LinkedNode<Boolean>>, K> {

  /**
   * Created once in the constructor and never replaced; LinkedNodePortability wraps
   * BooleanPortability so each boolean value is stored inside a LinkedNode.
   */
  private final OffHeapBufferStorageEngine<K, LinkedNode<Boolean>> pinnedKeyEngineDelegate;

  public static <K, V> Factory<RestartablePinnableOffHeapBufferStorageEngine<K, V>> createRestartableFactory(final PageSource source,
                                                                                                             final int pageSize, final Portability<? super K> keyPortability,
                                                                                                             final Portability<? super V> valuePortability) {
    return createRestartableFactory(source, pageSize, keyPortability, valuePortability, false, false);
  }

  public static <K, V> Factory<RestartablePinnableOffHeapBufferStorageEngine<K, V>> createRestartableFactory(final PageSource source,
                                                                                                             final int pageSize, final Portability<? super K> keyPortability,
                                                                                                             final Portability<? super V> valuePortability, final boolean thief, final boolean victim) {
    // Each newInstance call builds a fresh engine from the captured arguments, so every call
    // yields its own pair of engines.
    return new Factory<RestartablePinnableOffHeapBufferStorageEngine<K, V>>() {
      @Override
      public RestartablePinnableOffHeapBufferStorageEngine<K, V> newInstance() {
        return new RestartablePinnableOffHeapBufferStorageEngine<K, V>(source, pageSize, keyPortability, valuePortability, thief, victim);
      }
    };
  }

  public RestartablePinnableOffHeapBufferStorageEngine(PageSource source, int pageSize, Portability<? super K> keyPortability,
                                                       Portability<? super V> valuePortability) {
    this(source, pageSize, keyPortability, valuePortability, false, false);
  }

  public RestartablePinnableOffHeapBufferStorageEngine(PageSource source, int pageSize, Portability<? super K> keyPortability,
                                                       Portability<? super V> valuePortability, boolean thief, boolean victim) {
    super(source, pageSize, keyPortability, valuePortability, thief, victim);
    // The delegate is always built with thief true and victim false, whatever flags were passed
    // for the main engine.
    pinnedKeyEngineDelegate = new OffHeapBufferStorageEngine<K, LinkedNode<Boolean>>(source, pageSize, keyPortability,
                                                                                     new LinkedNodePortability<Boolean>(BooleanPortability.INSTANCE), true, false);
  }

  @Override
  public OffHeapBufferStorageEngine<K, LinkedNode<Boolean>> getRestartablePinnedKeyEngine() {
    return pinnedKeyEngineDelegate;
  }

  @Override
  public int deriveMetadata(long encoding) {
    // The result depends only on which engine holds the encoding: an encoding held by pinnedEngine
    // yields PINNED, and one held by normalEngine yields 0.
    StorageEngine<?, ?> engine = getStorageEngineForEncoding(encoding);
    if (engine == normalEngine) {
      return 0;
    } else if (engine == pinnedEngine) {
      return PINNED;
    } else {
      // An encoding that belongs to neither engine is treated as impossible and raised as an
      // AssertionError rather than returned as metadata.
      throw new AssertionError();
    }
  }
}
