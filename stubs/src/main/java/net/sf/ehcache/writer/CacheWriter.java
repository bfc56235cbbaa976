// Stand-in for the cache library: writes elements through to an outside store.
package net.sf.ehcache.writer;

import net.sf.ehcache.Element;

public interface CacheWriter {
  void write(Element element);
}
