// Stand-in for the cache library.
package net.sf.ehcache.writer.writebehind;

import net.sf.ehcache.Element;
import net.sf.ehcache.writer.CacheWriter;

public interface WriteBehind {
  void start(CacheWriter writer);
  void write(Element element);
  void stop();
}
