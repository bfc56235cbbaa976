/*
 * Outcome of searchIndex: the row or group results after any truncation, aggregators fed with
 * every matched row, and whether any row matched, which stays true even when truncation leaves no
 * results.
 */
package com.symelia.search;

import com.symelia.search.aggregator.Aggregator;

import java.util.List;

public class SearchResult<T extends IndexQueryResult> {
  private final List<T> queryResults;
  private final List<Aggregator> aggregators;
  private final boolean anyCriteriaMatch;

  SearchResult(List<T> queryResults, List<Aggregator> aggregators, boolean anyCriteriaMatch) {
    this.queryResults = queryResults;
    this.aggregators = aggregators;
    this.anyCriteriaMatch = anyCriteriaMatch;
  }

  public List<T> getQueryResults() { return queryResults; }
  public List<Aggregator> getAggregators() { return aggregators; }
  public boolean isAnyCriteriaMatch() { return anyCriteriaMatch; }
}
