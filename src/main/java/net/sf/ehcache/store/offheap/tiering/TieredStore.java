/*
 * Keeps every written mapping in the authority, while the front serves as a read cache filled on
 * misses. put and remove report the authority's result and discard the front's, so callers see the
 * authority's view.
 */
package net.sf.ehcache.store.offheap.tiering;

import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Element;
import net.sf.ehcache.config.SearchAttribute;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.SearchException;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.StoreQuery;
import net.sf.ehcache.store.offheap.search.LuceneIndexedSearchManager;

/**
 * A faster tier in front of an authority: writes go to both, reads fall back to the authority,
 * and queries go to the search manager that indexes the authority.
 */
abstract class TieredStore implements Store {
  private final Store front;
  private final Store authority;
  private final LuceneIndexedSearchManager searchManager;

  TieredStore(Store front, Store authority, LuceneIndexedSearchManager searchManager) {
    this.front = front;
    this.authority = authority;
    this.searchManager = searchManager;
  }

  @Override
  public boolean put(Element element) {
    front.put(element);
    return authority.put(element);
  }

  @Override
  public Element get(Object key) {
    Element element = front.get(key);
    if (element == null) {
      element = authority.get(key);
      if (element != null) {
        // An authority hit is copied into the front so the next get is served there; misses are
        // not cached, so an absent key queries both tiers each time.
        front.put(element);
      }
    }
    return element;
  }

  @Override
  public Element remove(Object key) {
    front.remove(key);
    return authority.remove(key);
  }

  @Override
  public int getSize() {
    // Only the authority's count, since every put reaches it.
    return authority.getSize();
  }

  @Override
  public Results executeQuery(StoreQuery query) {
    if (searchManager == null) {
      throw new SearchException("Cache " + query.getCache().getName() + " is not searchable");
    }
    // Extractors are built afresh on each query from the cache's searchable attributes, keyed by
    // attribute name, and handed to the manager together with the cache name.
    final Map<String, AttributeExtractor> extractors = new HashMap<String, AttributeExtractor>();
    for (SearchAttribute attribute : query.getCache().getCacheConfiguration().getSearchable().getSearchAttributes().values()) {
      extractors.put(attribute.getName(), attribute.constructExtractor());
    }
    return searchManager.executeQuery(query.getCache().getName(), query, extractors);
  }
}
