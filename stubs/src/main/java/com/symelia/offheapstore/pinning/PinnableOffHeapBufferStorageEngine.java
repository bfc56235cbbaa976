// Stand-in for the off-heap store: two buffer engines, one for normal and one for pinned mappings.
package com.symelia.offheapstore.pinning;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.storage.OffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.StorageEngine;
import com.symelia.offheapstore.storage.portability.Portability;
import com.symelia.offheapstore.util.Factory;

public class PinnableOffHeapBufferStorageEngine<K, V> extends OffHeapBufferStorageEngine<K, V> implements PinnableStorageEngine<K, V> {

  protected final OffHeapBufferStorageEngine<K, V> normalEngine = this;
  protected final OffHeapBufferStorageEngine<K, V> pinnedEngine;

  public static <K, V> Factory<PinnableOffHeapBufferStorageEngine<K, V>> createFactory(final PageSource source, final int pageSize,
      final Portability<? super K> keyPortability, final Portability<? super V> valuePortability, final boolean thief, final boolean victim) {
    return new Factory<PinnableOffHeapBufferStorageEngine<K, V>>() {
      @Override
      public PinnableOffHeapBufferStorageEngine<K, V> newInstance() {
        return new PinnableOffHeapBufferStorageEngine<K, V>(source, pageSize, keyPortability, valuePortability, thief, victim);
      }
    };
  }

  public PinnableOffHeapBufferStorageEngine(PageSource source, int pageSize, Portability<? super K> keyPortability,
      Portability<? super V> valuePortability, boolean thief, boolean victim) {
    super(source, pageSize, keyPortability, valuePortability, thief, victim);
    pinnedEngine = new OffHeapBufferStorageEngine<K, V>(source, pageSize, keyPortability, valuePortability, thief, victim);
  }

  public OffHeapBufferStorageEngine<K, V> getStorageEngineForEncoding(long encoding) {
    return owns(encoding) ? this : pinnedEngine.owns(encoding) ? pinnedEngine : null;
  }

  @Override
  protected OffHeapBufferStorageEngine<K, V> owner(long encoding) {
    return getStorageEngineForEncoding(encoding);
  }

  @Override
  protected OffHeapBufferStorageEngine<K, V> target(int metadata) {
    return (metadata & PINNED) == 0 ? this : pinnedEngine;
  }

  @Override
  public void clear() {
    super.clear();
    pinnedEngine.clear();
  }

  @Override
  public StorageEngine<K, Boolean> getPinnedKeyEngine() {
    return null;
  }
}
