// Stand-in for the cache library: keeps a search index of caches and answers queries on it.
package net.sf.ehcache.search.impl;

import java.util.Map;

import net.sf.ehcache.Element;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.store.StoreQuery;

public interface SearchManager {
  void put(String cacheName, int segmentId, String uniqueKey, byte[] serializedKey, Element element, Map<String, AttributeExtractor> extractors);
  void remove(String cacheName, String uniqueKey, int segmentId);
  void clear(String cacheName, int segmentId);
  void move(String cacheName, int segmentId, String existingKey, String newKey);
  Results executeQuery(String cacheName, StoreQuery query, Map<String, AttributeExtractor> extractors);
}
