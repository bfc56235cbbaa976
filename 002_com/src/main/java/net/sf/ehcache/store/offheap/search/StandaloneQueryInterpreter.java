package net.sf.ehcache.store.offheap.search;

import com.symelia.search.AbstractNVPair;
import com.symelia.search.SearchBuilder;

import java.util.List;
import java.util.Set;

import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.store.StoreQuery;

/**
 * Turns a {@link StoreQuery} into a {@link SearchBuilder.Search}, asking for the extra attributes too.
 */
public class StandaloneQueryInterpreter extends SearchBuilder {
  private final Set<String> extraAttributes;

  public StandaloneQueryInterpreter(Set<String> extraAttributes) {
    this.extraAttributes = extraAttributes;
  }

  public void process(StoreQuery query) {
    criteria(query.getCriteria());
    attributes.addAll(query.requestedAttributes());
    attributes.addAll(extraAttributes);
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

  private void criteria(Criteria criteria) {
    if (criteria == null) {
      queryStack.add(Op.ALL);
    } else if (criteria.getKind() == Criteria.Kind.EQUAL_TO) {
      queryStack.add(new Object[] {criteria.getAttributeName(), criteria.getValue(), criteria.getValue()});
    } else if (criteria.getKind() == Criteria.Kind.BETWEEN) {
      queryStack.add(new Object[] {criteria.getAttributeName(), criteria.getMin(), criteria.getMax()});
    } else {
      final List<Criteria> parts = criteria.getParts();
      for (int i = 0; i < parts.size(); i++) {
        criteria(parts.get(i));
        if (i > 0 || criteria.getKind() == Criteria.Kind.NOT) {
          // AND, OR and NOT have the same names in both
          queryStack.add(Op.valueOf(criteria.getKind().name()));
        }
      }
    }
  }
}
