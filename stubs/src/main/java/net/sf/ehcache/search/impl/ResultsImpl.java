// Stand-in for the cache library.
package net.sf.ehcache.search.impl;

import java.util.List;

import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

public class ResultsImpl implements Results {
  private final List<Result> results;

  /**
   * Drops the four flags, which Ehcache keeps for its has-methods.
   */
  public ResultsImpl(List<Result> results, boolean hasKeys, boolean hasValues, boolean hasAttributes, boolean hasAggregators) {
    this.results = results;
  }

  public List<Result> all() { return results; }
}
