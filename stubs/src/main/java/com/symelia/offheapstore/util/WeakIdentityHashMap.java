// Stand-in for the off-heap store: a map by key identity that drops collected keys.
package com.symelia.offheapstore.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakIdentityHashMap<K, V> {

  private final Map<Ref<K>, V> map = new HashMap<Ref<K>, V>();
  private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

  public synchronized V get(K key) {
    return map.get(new Ref<K>(key, null));
  }

  public synchronized V put(K key, V value) {
    for (Reference<? extends K> r; (r = queue.poll()) != null; ) {
      map.remove(r);
    }
    return map.put(new Ref<K>(key, queue), value);
  }

  private static final class Ref<K> extends WeakReference<K> {
    private final int hash;

    Ref(K key, ReferenceQueue<K> queue) {
      super(key, queue);
      hash = System.identityHashCode(key);
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    public boolean equals(Object o) {
      return o == this || (o instanceof Ref<?> r && get() != null && r.get() == get());
    }
  }
}
