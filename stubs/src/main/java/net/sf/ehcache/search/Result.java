// Stand-in for the cache library.
package net.sf.ehcache.search;

import java.util.List;

public interface Result {
  Object getKey();
  Object getValue();
  Object getAttribute(String name);
  List<Object> getAggregatorResults();
}
