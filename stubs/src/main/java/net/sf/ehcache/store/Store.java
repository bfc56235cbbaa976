// Stand-in for the cache library: a cache's store (put: true when the key was new).
package net.sf.ehcache.store;

import net.sf.ehcache.Element;
import net.sf.ehcache.search.Results;

public interface Store {
  boolean put(Element element);
  Element get(Object key);
  Element remove(Object key);
  int getSize();
  Results executeQuery(StoreQuery query);
}
