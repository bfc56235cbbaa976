/*
 * Connects the cache's search contract to an index manager that is set up from class-prefixed
 * system properties. Storage-engine listeners created through
 * newSearchStorageEngineListeningFactory call put, remove, clear and move for their segment.
 * executeQuery turns a StoreQuery into an index search through StandaloneQueryInterpreter and
 * wraps each hit as a result. The cacheResources map holds per-cache state: the key portability
 * and a segment id counter. A cache must pass through the factory method before a query asks for
 * keys or values, because decoding keys needs its entry. The constructor deletes any existing
 * index files, and startup initialises the index manager.
 */
package net.sf.ehcache.store.offheap.search;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.storage.listener.ListenableStorageEngine;
import com.symelia.offheapstore.storage.portability.Portability;
import com.symelia.offheapstore.util.Factory;
import com.symelia.search.AbstractNVPair;
import com.symelia.search.Configuration;
import com.symelia.search.GroupedQueryResult;
import com.symelia.search.IndexException;
import com.symelia.search.IndexQueryResult;
import com.symelia.search.LuceneIndexManager;
import com.symelia.search.NVPair;
import com.symelia.search.NonGroupedQueryResult;
import com.symelia.search.NullProcessingContext;
import com.symelia.search.ProcessingContext;
import com.symelia.search.SearchBuilder;
import com.symelia.search.SearchResult;
import com.symelia.search.Util;
import com.symelia.search.ValueID;
import com.symelia.search.aggregator.Aggregator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.DiskStorePathManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.ElementIdHelper;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.SearchException;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.impl.AggregateOnlyResult;
import net.sf.ehcache.search.impl.BaseResult;
import net.sf.ehcache.search.impl.GroupedResultImpl;
import net.sf.ehcache.search.impl.ResultImpl;
import net.sf.ehcache.search.impl.ResultsImpl;
import net.sf.ehcache.search.impl.SearchManager;
import net.sf.ehcache.store.StoreQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link net.sf.ehcache.search.impl.SearchManager} based on Terracotta's Search Index product.
 */
public class LuceneIndexedSearchManager implements SearchManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(LuceneIndexedSearchManager.class);

  /**
   * Each setting is read once at class load from a system property named as the fully qualified
   * class name, a dot and the suffix, e.g. the class name followed by ".useCommitThread"; when it
   * is absent, the default shown applies.
   */
  private static final boolean USE_COMMIT_THREAD = getProp("useCommitThread", false);

  private static final boolean USE_RAM_DIR = getProp("useRamDir", false);

  private static final int MAX_CONCURRENT_QUERIES = getProp("maxConcurrentQueries", 4);

  private static final int INDEXES_PER_CACHE = getProp("indexesPerCache", 4);

  private static final int OFFHEAP_FILESYSTEM_CONCURRENCY = getProp("offHeapFileSystemConcurrency", 4);

  private static final int OFFHEAP_FILESYSTEM_BLOCK_SIZE = getProp("offHeapFileSystemBlockSize", 8192);

  private static final int OFFHEAP_FILESYSTEM_PAGE_SIZE = getProp("offHeapFileSystemPageSize", 256 * 1024);

  /**
   * Name of the stored attribute that holds an entry's serialized key; put writes it and
   * executeQuery strips it out when keys or values are requested.
   */
  private static final Set<String> EXTRA_ATTRS = Collections.singleton("__TC_KEY_BYTES");
  /**
   * Shared empty array passed as the last constructor argument to each result object built in
   * executeQuery.
   */
  private static final Object[] EMPTY = new Object[0];

  private static final ProcessingContext NULL_CONTEXT = new NullProcessingContext();

  private final LuceneIndexManager indexManager;

  /**
   * Keyed by cache name; filled by newSearchStorageEngineListeningFactory and emptied per cache by
   * destroy or entirely by shutdown.
   */
  private final ConcurrentMap<String, CacheResources> cacheResources = new ConcurrentHashMap<String, CacheResources>();

  public LuceneIndexedSearchManager(DiskStorePathManager diskStorePathManager, PageSource pageSource) {
    // A non-null page source selects both the offheap flag in the configuration and the
    // constructor that receives the page source.
    boolean useOffheap = pageSource != null;

    Configuration searchConfig = new Configuration(INDEXES_PER_CACHE, MAX_CONCURRENT_QUERIES, useOffheap, USE_RAM_DIR,
                                                   USE_COMMIT_THREAD, OFFHEAP_FILESYSTEM_CONCURRENCY,
                                                   OFFHEAP_FILESYSTEM_BLOCK_SIZE, OFFHEAP_FILESYSTEM_PAGE_SIZE);
    searchConfig.setDoAccessChecks(false);

    // Index files left in the directory are deleted before the manager is built, so each instance
    // starts from an empty index; an IOException during cleanup becomes a CacheException.
    File indexDir = diskStorePathManager.getFile("search-index");
    try {
      if (indexDir.isDirectory()) {
        LOGGER.info("Deleting existing search index files in [" + indexDir.getAbsolutePath() + "]");
        Util.cleanDirectory(indexDir);
      }
    } catch (IOException e) {
      throw new CacheException(e);
    }

    if (useOffheap) {
      indexManager = new LuceneIndexManager(indexDir, false, new Slf4jLoggerFactory(), searchConfig, pageSource);
    } else {
      indexManager = new LuceneIndexManager(indexDir, false, new Slf4jLoggerFactory(), searchConfig);
    }
  }

  private static boolean getProp(String prop, boolean defaultValue) {
    String sysProp = LuceneIndexedSearchManager.class.getName() + "." + prop;
    String val = System.getProperty(sysProp);
    if (val != null) {
      // Any value other than "true" (case ignored, after trimming) gives false, so a typo silently
      // disables the setting.
      return Boolean.parseBoolean(val.trim());
    } else {
      return defaultValue;
    }
  }

  private static int getProp(String prop, int defaultValue) {
    String sysProp = LuceneIndexedSearchManager.class.getName() + "." + prop;
    // Integer.getInteger returns the default when the property is missing or is not a valid
    // decimal integer.
    return Integer.getInteger(sysProp, defaultValue);
  }

  @Override
  public void move(String cacheName, int segmentId, String existingKey, String newKey) {
    try {
      indexManager.updateKey(cacheName, existingKey, newKey, segmentId, NULL_CONTEXT);
    } catch (IndexException e) {
      throw new CacheException(e);
    }
  }

  @Override
  public void put(String cacheName, int segmentId, String uniqueKey, byte[] serializedKey, Element element, Map<String, AttributeExtractor> extractors) {
    // Only non-null extractor results become searchable attributes; an attribute whose value is
    // null is simply absent from this entry's index record.
    List<NVPair> attrs = new ArrayList<NVPair>(extractors.size());
    for (Map.Entry<String, AttributeExtractor> extractor : extractors.entrySet()) {
      String name = extractor.getKey();
      Object value = extractor.getValue().attributeFor(element, name);
      if (value != null) {
        attrs.add(AbstractNVPair.createNVPair(name, value));
      }
    }

    // The serialized key is passed separately as a stored attribute so executeQuery can rebuild
    // the key; the element id becomes the value id that result values are later checked against.
    List<NVPair> storedAttrs = new ArrayList<NVPair>(1);
    storedAttrs.add(new AbstractNVPair.ByteArrayNVPair("__TC_KEY_BYTES", serializedKey));

    try {
      indexManager.insert(cacheName, uniqueKey, new ValueID(ElementIdHelper.getId(element)), attrs, storedAttrs, segmentId, NULL_CONTEXT);
    } catch (IndexException e) {
      throw new CacheException(e);
    }
  }

  @Override
  public void remove(String cacheName, String uniqueKey, int segmentId) {
    try {
      indexManager.remove(cacheName, uniqueKey, segmentId, NULL_CONTEXT);
    } catch (IndexException e) {
      throw new CacheException(e);
    }
  }

  @Override
  public void clear(String cacheName, int segmentId) {
    try {
      indexManager.clear(cacheName, segmentId, NULL_CONTEXT);
    } catch (IndexException e) {
      throw new CacheException(e);
    }
  }

  public void destroy(String cacheName) {
    // Removing the resources lets a later factory call for the same cache name register a
    // different key portability without an AssertionError.
    cacheResources.remove(cacheName);
    indexManager.destroy(cacheName);
  }

  public void shutdown() {
    cacheResources.clear();
    indexManager.shutdown();
  }

  public void startup() {
    try {
      indexManager.init();
    } catch (IOException e) {
      throw new CacheException("Failed to initialize search index", e);
    }
  }

  @Override
  public Results executeQuery(String cacheName, StoreQuery query, Map<String, AttributeExtractor> attributeExtractors) {
    final Cache cache = query.getCache();
    final Set<String> extraAttributes;
    // Key bytes are fetched when either keys or values are requested, because values are resolved
    // by looking the decoded key up in the cache.
    final boolean requestExtraAttrs = query.requestsKeys() || query.requestsValues();
    if (requestExtraAttrs) {
      extraAttributes = EXTRA_ATTRS;
    } else {
      extraAttributes = Collections.emptySet();
    }

    StandaloneQueryInterpreter interpreter = new StandaloneQueryInterpreter(extraAttributes);
    interpreter.process(query);
    SearchBuilder.Search search = interpreter.build();

    SearchResult<IndexQueryResult> searchResults;

    try {
      // Index failures surface as SearchException carrying only the original message, not the
      // cause.
      searchResults = indexManager.searchIndex(cacheName, search.getQueryStack(), false, search.isIncludeValues(), search.getAttributes(),
          search.getGroupByAttrs(), search.getSortAttributes(), search.getAggregatorList(), search.getMaxResults());
    } catch (IndexException e) {
      throw new SearchException(e.getMessage());
    }

    // Top-level aggregates; in a group-by query this variable is reassigned to each group's
    // aggregates inside the loop, so the check after the loop sees the last group's list.
    List<Object> aggregateResults = getAggregateResults(searchResults.getAggregators());

    List<Result> resultList = new ArrayList<Result>(searchResults.getQueryResults().size());

    boolean isGroupBy = !search.getGroupByAttrs().isEmpty();

    for (IndexQueryResult indexResult : searchResults.getQueryResults()) {
      final BaseResult result;
      final Map<String, Object> attributes = makeAttributeMap(indexResult.getAttributes());
      if (!isGroupBy) {
        final Object key;
        if (requestExtraAttrs) {
          // remove takes the key bytes out of the attribute map so they are not returned as a user
          // attribute; decoding needs this cache's entry in cacheResources, which exists only
          // after a storage-engine factory was created for it.
          ByteBuffer serializedKey = ByteBuffer.wrap((byte[])attributes.remove("__TC_KEY_BYTES"));
          key = cacheResources.get(cacheName).getKeyPortability().decode(serializedKey);
        } else {
          key = null;
        }

        NonGroupedQueryResult queryRes = (NonGroupedQueryResult)indexResult;
        final ValueID value = queryRes.getValue();

        result = new ResultImpl(key, value, query, attributes, EMPTY) {
          private volatile Object resolvedValue;

          @Override
          public Object getValue() throws SearchException {
            // Double-checked lazy load on a volatile field: the first caller reads the element
            // with getQuiet and accepts its value only if the element id still equals the indexed
            // value id, meaning the entry was not replaced after indexing.
            Object rv = resolvedValue;
            if (rv != null) {
              return rv;
            }

            synchronized (this) {
              rv = resolvedValue;
              if (rv != null) {
                return rv;
              }

              ValueID vid = (ValueID) super.getValue();
              Element e = cache.getQuiet(key);
              if (e != null && ElementIdHelper.getId(e) == vid.toLong()) {
                rv = e.getObjectValue();
                resolvedValue = rv;
                return rv;
              } else {
                // A missing or replaced element yields null, and null is not cached, so a later
                // call looks the key up again.
                return null;
              }
            }
          }
        };
        // Every non-grouped result shares the same top-level aggregate list.
        result.setAggregateResults(aggregateResults);
      } else {
        // A negative maxResults means no limit; with maxResults 10 the loop stops once ten groups
        // have been added.
        if (search.getMaxResults() >= 0 && resultList.size() == search.getMaxResults()) {
          /*
            Enforce maxResults on group-by results.
           */
          break;
        }

        GroupedQueryResult queryRes = (GroupedQueryResult)indexResult;
        // Each group carries its own aggregate values and its group-by attribute values.
        aggregateResults = getAggregateResults(queryRes.getAggregators());
        result = new GroupedResultImpl(query, attributes, EMPTY, aggregateResults, makeAttributeMap(queryRes.getGroupedAttributes()));
      }

      resultList.add(result);
    }

    // When criteria matched but no rows came back, a single AggregateOnlyResult is added so the
    // aggregate values still reach the caller.
    if (searchResults.isAnyCriteriaMatch() && searchResults.getQueryResults().isEmpty() && !aggregateResults.isEmpty()) {
      BaseResult aggOnly =  new AggregateOnlyResult(query);
      aggOnly.setAggregateResults(aggregateResults);
      resultList.add(aggOnly);
    }

    // The last flag tells ResultsImpl whether aggregate values are present; it uses the same
    // condition as the aggregate-only row above.
    return new ResultsImpl(resultList, query.requestsKeys(), query.requestsValues(), !query.requestedAttributes().isEmpty(),
                           searchResults.isAnyCriteriaMatch() && !aggregateResults.isEmpty());
  }

  private static List<Object> getAggregateResults(List<Aggregator> aggregators) {
    // An empty aggregator list yields a shared immutable empty list, which the emptiness checks in
    // executeQuery rely on.
    if (aggregators.isEmpty()) {
      return Collections.emptyList();
    }

    List<Object> list = new ArrayList<Object>(aggregators.size());
    for (Aggregator aggregator : aggregators) {
      list.add(aggregator.getResult());
    }
    return list;
  }

  private static Map<String, Object> makeAttributeMap(Collection<NVPair> attributes) {
    Map<String, Object> map = new HashMap<String, Object>(attributes.size());
    for (NVPair pair : attributes) {
      // If two pairs share a name, the later one overwrites the earlier.
      map.put(pair.getName(), pair.getObjectValue());
    }
    return map;
  }

  /**
   * Wraps a storage-engine factory so each engine it creates gets a listener with the next segment
   * id for the cache, e.g. the first engine gets 0 and the second 1. putIfAbsent keeps one
   * CacheResources per cache across calls, and a different portability instance, compared by
   * identity, raises AssertionError.
   */
  public <T extends ListenableStorageEngine<Serializable, Element>> Factory<T>
  newSearchStorageEngineListeningFactory(final Factory<T> storageEngineFactory, Portability<Serializable> keyPortability, final CacheConfiguration cacheConfiguration) {
    String cacheName = cacheConfiguration.getName();

    CacheResources cr = new CacheResources(keyPortability);

    CacheResources prev = cacheResources.putIfAbsent(cacheName, cr);
    if (prev != null) {
      if (prev.getKeyPortability() != keyPortability) {
        throw new AssertionError("Observed more than one keyPortability for cache " + cacheName);
      }
      cr = prev;
    }

    final CacheResources finalCr = cr;
    return new Factory<T>() {
      @Override
      public T newInstance() {
        T storageEngine = storageEngineFactory.newInstance();
        storageEngine.registerListener(new SearchStorageEngineListener<Serializable>(LuceneIndexedSearchManager.this, cacheConfiguration, finalCr.getNextSegmentId()));
        return storageEngine;
      }
    };
  }

  /**
   * Per-cache state shared by every storage engine of a cache: the key portability used to decode
   * result keys and the counter that hands out segment ids.
   */
  private static class CacheResources {

    private final AtomicInteger segmentIdSequence = new AtomicInteger();
    private final Portability<Serializable> keyPortability;

    CacheResources(Portability<Serializable> keyPortability) {
      this.keyPortability = keyPortability;
    }

    Portability<Serializable> getKeyPortability() {
      return keyPortability;
    }

    int getNextSegmentId() {
      // getAndIncrement returns the value before the increment, so ids start at 0 and stay unique
      // per cache under concurrent calls.
      return segmentIdSequence.getAndIncrement();
    }

  }

}
