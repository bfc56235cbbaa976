/*
 * Forwards storage-engine events for one segment of one cache to the search manager, naming each
 * index entry by the element's encoding and hash. Writes insert a record with the key bytes and
 * extracted attributes, frees remove it, clears drop the segment and copies move it to the new
 * name.
 */
package net.sf.ehcache.store.offheap.search;

import com.symelia.offheapstore.storage.listener.StorageEngineListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.SearchAttribute;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.impl.SearchManager;

/**
 * Update search records for a particular element.
 *
 * @param <K> key type
 */
public class SearchStorageEngineListener<K> implements StorageEngineListener<K, Element> {

  /**
   * One extractor per searchable attribute, built once in the constructor and reused for every
   * written element.
   */
  private final Map<String, AttributeExtractor> extractors = new HashMap<String, AttributeExtractor>();
  private final SearchManager searchManager;

  private final String cacheName;
  private final int segmentId;

  public SearchStorageEngineListener(LuceneIndexedSearchManager searchManager, CacheConfiguration cacheConfig, int segmentId) {
    this.searchManager = searchManager;
    this.segmentId = segmentId;
    cacheName = cacheConfig.getName();
    for (Map.Entry<String, SearchAttribute> entry : cacheConfig.getSearchable().getSearchAttributes().entrySet()) {
      extractors.put(entry.getKey(), entry.getValue().constructExtractor());
    }
  }

  @Override
  public void written(K key, Element value, ByteBuffer binaryKey, ByteBuffer binaryValue, int hash, int metadata, long encoding) {
    insertSearchRecord(encoding, hash, binaryKey, value);
  }

  private void insertSearchRecord(long encoding, int hash, ByteBuffer binaryKey, Element element) {
    // Copies the key buffer's remaining bytes and advances its position past them.
    byte[] serializedKey = getBytes(binaryKey);
    String uniqueKey = makeSearchKey(encoding, hash);

    searchManager.put(cacheName, segmentId, uniqueKey, serializedKey, element, extractors);
  }

  @Override
  public void freed(long encoding, int hash, boolean removed) {
    String key = makeSearchKey(encoding, hash);

    searchManager.remove(cacheName, key, segmentId);
  }

  @Override
  public void cleared() {
    searchManager.clear(cacheName, segmentId);
  }

  @Override
  public void copied(int hash, long oldEncoding, long newEncoding, int metadata) {
    // A copy that keeps the same encoding leaves the index entry name unchanged, so nothing is
    // moved.
    if (newEncoding == oldEncoding) {
      return;
    }

    String existingKey = makeSearchKey(oldEncoding, hash);
    String newKey = makeSearchKey(newEncoding, hash);

    searchManager.move(cacheName, segmentId, existingKey, newKey);
  }

  private static String makeSearchKey(long encoding, int hash) {
    // For example, encoding 42 and hash -7 give "42:-7".
    return encoding + ":" + hash;
  }

  private static byte[] getBytes(ByteBuffer buf) {
    byte[] rv = new byte[buf.remaining()];
    buf.get(rv);
    return rv;
  }

}
