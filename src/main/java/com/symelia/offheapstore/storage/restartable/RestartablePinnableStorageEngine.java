package com.symelia.offheapstore.storage.restartable;

import com.symelia.frs.RestartStore;
import com.symelia.offheapstore.pinning.PinnableStorageEngine;
import com.symelia.offheapstore.storage.StorageEngine;
import com.symelia.offheapstore.util.Factory;

import java.nio.ByteBuffer;

/**
 * Wraps a pinnable delegate engine with restartable behaviour and pairs it with a second
 * restartable engine for pinned keys. The superclass constructor first wraps the main delegate
 * under identifier. The delegate's own pinned-key engine is then wrapped under pinnedIdentifier,
 * with the same RestartStore and synchronous flag. copyMapping copies through the delegate, resets
 * the new node when the mapping has moved, and then fires the copy event. The factory creates a
 * new delegate for each instance.
 */
public class RestartablePinnableStorageEngine<U extends StorageEngine<K, LinkedNode<Boolean>> & RestartableDelegateStorageEngine,
    T extends PinnableStorageEngine<K, LinkedNode<V>> & RestartablePinnableDelegateStorageEngine<U, K>, I, K, V> extends
    RestartableStorageEngine<T, I, K, V> implements PinnableStorageEngine<K, V> {

  /**
   * Shares the transaction source and synchronous flag with this engine, but records under
   * pinnedIdentifier instead of identifier.
   */
  private final RestartableStorageEngine<?, ?, K, Boolean> restartablePinnedKeyEngine;

  public static <U extends StorageEngine<K, LinkedNode<Boolean>> & RestartableDelegateStorageEngine, T extends PinnableStorageEngine<K, LinkedNode<V>> & RestartablePinnableDelegateStorageEngine<U, K>, I, K, V> Factory<RestartablePinnableStorageEngine<U, T, I, K, V>> createFactory(final I identifier,
                                                                                                                                                                                                                                                                                              final I pinnedIdentifier, final RestartStore<I, ByteBuffer, ByteBuffer> transactionSource, final Factory<T> delegateFactory,
                                                                                                                                                                                                                                                                                              final boolean synchronous) {
    return new Factory<RestartablePinnableStorageEngine<U, T, I, K, V>>() {
      @Override
      public RestartablePinnableStorageEngine<U, T, I, K, V> newInstance() {
        return new RestartablePinnableStorageEngine<U, T, I, K, V>(identifier, pinnedIdentifier, transactionSource,
                                                                   delegateFactory.newInstance(), synchronous);
      }
    };
  }

  public RestartablePinnableStorageEngine(I identifier, I pinnedIdentifier,
                                          RestartStore<I, ByteBuffer, ByteBuffer> transactionSource, T storageEngine, boolean synchronous) {

    super(identifier, transactionSource, storageEngine, synchronous);
    // delegateStorageEngine is assigned by the superclass constructor, so this lookup has to come
    // after the super call.
    U pinnedEngine = delegateStorageEngine.getRestartablePinnedKeyEngine();
    restartablePinnedKeyEngine =
        new RestartableStorageEngine<U, I, K, Boolean>(pinnedIdentifier, transactionSource, pinnedEngine, synchronous);
  }

  @Override
  public Long copyMapping(int hash, long encoding, int metadata) {
    Long result = delegateStorageEngine.copyMapping(hash, encoding, metadata);

    // A null result means the delegate made no copy, so nothing is reset and no event is fired.
    if (result != null) {

      // When the returned encoding equals the original, the mapping stayed in place, so its
      // existing links and lsn are kept.
      if (result.longValue() != encoding) {
        // the relocated copy starts unlinked and without an lsn
        LinkedNode<V> copy = delegateStorageEngine.readValue(result);
        copy.setNext(Long.MIN_VALUE);
        copy.setPrevious(Long.MIN_VALUE);
        copy.setLsn(-1);
        copy.flush();
      }

      // Listeners hear of every copy that returns an encoding, including an in-place one where
      // from and to are equal.
      fireCopied(hash, encoding, result, metadata);
    }

    return result;
  }

  /**
   * The metadata argument is ignored, and the result depends only on which internal engine holds
   * the encoding.
   */
  protected int deriveMetadata(long encoding, int metadata) {
    return delegateStorageEngine.deriveMetadata(encoding);
  }

  @Override
  public RestartableStorageEngine<?, ?, K, Boolean> getPinnedKeyEngine() {
    // Returns the restartable wrapper built in the constructor rather than the raw engine from
    // getRestartablePinnedKeyEngine.
    return restartablePinnedKeyEngine;
  }

}
