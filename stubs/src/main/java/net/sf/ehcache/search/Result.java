// Stand-in for the cache library.
package net.sf.ehcache.search;

import java.util.List;
import java.util.Map;

public interface Result {
  Object getKey();
  Object getValue();
  Object getAttribute(String name);
  List<Object> getAggregatorResults();
  Map<String, Object> getGroupByValues();
}
