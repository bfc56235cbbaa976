// Stand-in for the cache library.
package net.sf.ehcache.search;

import java.util.List;

public interface Results {
  List<Result> all();
}
