/*
 * Fills the inherited SearchBuilder fields from a StoreQuery: criteria go onto queryStack in
 * postfix order, then requested attributes, whether values are included, sort pairs, group-by
 * attributes, aggregator pairs and the result limit are copied. Attributes given to the
 * constructor are requested on top of those the query names.
 */
package net.sf.ehcache.store.offheap.search;

import com.symelia.search.AbstractNVPair;
import com.symelia.search.SearchBuilder;

import java.util.Set;

import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.store.StoreQuery;

public class StandaloneQueryInterpreter extends SearchBuilder {
  public StandaloneQueryInterpreter(Set<String> extraAttributes) {
    attributes.addAll(extraAttributes);
  }

  public void process(StoreQuery query) {
    criteria(query.getCriteria());
    attributes.addAll(query.requestedAttributes());
    includeValues = query.requestsValues();
    for (StoreQuery.Ordering ordering : query.getOrdering()) {
      sortAttributes.add(AbstractNVPair.createNVPair(ordering.getAttributeName(), ordering.isAscending()));
    }
    groupByAttrs.addAll(query.groupByAttributes());
    for (StoreQuery.AggregatorSpec aggregator : query.getAggregators()) {
      aggregatorList.add(AbstractNVPair.createNVPair(aggregator.getAttributeName(), aggregator.getFunction()));
    }
    maxResults = query.maxResults();
  }

  /**
   * Null criteria push ALL. Example: an AND of age equal to 30 and x between 1 and 5 pushes [age,
   * 30, 30], then [x, 1, 5], then AND, since the parts are emitted before their operator.
   */
  private void criteria(Criteria criteria) {
    if (criteria == null) {
      queryStack.add(Op.ALL);
    } else if (criteria.getKind() == Criteria.Kind.EQUAL_TO) {
      queryStack.add(new Object[] {criteria.getAttributeName(), criteria.getValue(), criteria.getValue()});
    } else if (criteria.getKind() == Criteria.Kind.BETWEEN) {
      queryStack.add(new Object[] {criteria.getAttributeName(), criteria.getMin(), criteria.getMax()});
    } else {
      for (Criteria part : criteria.getParts()) {
        criteria(part);
      }
      // AND, OR and NOT have the same names in both
      queryStack.add(Op.valueOf(criteria.getKind().name()));
    }
  }
}
