// Stand-in for the cache library: search results.
package net.sf.ehcache.search;

import java.util.List;

public interface Results {
  List<Result> all();
  int size();
}
