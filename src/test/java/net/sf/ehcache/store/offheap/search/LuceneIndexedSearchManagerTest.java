/*
 * Tests a Lucene-based search index that off-heap storage engines feed. fill wraps the engine
 * factory in the search manager's listening factory, so the two segments' engines report each
 * write, copy, free and clear to the index, and then stores k0 to k5 with values 0 to 5. The
 * search and map fields are shared state, so each test must call fill first. run and keysOf turn a
 * StoreQuery's results into plain lists for the assertions.
 */
package net.sf.ehcache.store.offheap.search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.OffHeapPinnableClockCache;
import com.symelia.offheapstore.pinning.PinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.pinning.concurrent.ConcurrentOffHeapPinnableClockCache;
import com.symelia.offheapstore.storage.portability.SerializablePortability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.DiskStorePathManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.SearchAttribute;
import net.sf.ehcache.config.Searchable;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.store.StoreQuery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneIndexedSearchManagerTest {
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  private final CacheConfiguration config = new CacheConfiguration("c").searchable(new Searchable()
      .addSearchAttribute(new SearchAttribute("age", new Extractor())).addSearchAttribute(new SearchAttribute("even", new Extractor())));
  private LuceneIndexedSearchManager search;
  private ConcurrentOffHeapPinnableClockCache<Serializable, Element> map;

  public static class Extractor implements AttributeExtractor {
    @Override
    public Object attributeFor(Element element, String name) {
      // The cast assumes every value is an Integer. "age" gives the value itself and any other
      // name gives whether it is even, so "even" is a Boolean: 3 gives false.
      final int age = (Integer) element.getObjectValue();
      return name.equals("age") ? age : age % 2 == 0;
    }
  }

  private void fill(PageSource pages) {
    search = new LuceneIndexedSearchManager(new DiskStorePathManager(folder.getRoot().getPath()), pages);
    final SerializablePortability keys = new SerializablePortability();
    // Values live in their own 1 MiB page source (1 << 20 bytes), and only the search manager
    // draws on pages. With concurrency 2, the one listening factory made here is asked for two
    // engines.
    map = new ConcurrentOffHeapPinnableClockCache<>(OffHeapPinnableClockCache.createFactory(search
        .newSearchStorageEngineListeningFactory(PinnableOffHeapBufferStorageEngine.<Serializable, Element>createFactory(new PageSource(1 << 20),
            4096, keys, keys, false, false), keys, config)), 2);
    for (int i = 0; i < 6; i++) {
      map.put("k" + i, new Element("k" + i, i));
    }
  }

  private StoreQuery query() {
    return new StoreQuery(new Cache(config, null));
  }

  private List<Object> run(StoreQuery query, String what) {
    final List<Object> list = new ArrayList<>();
    for (Result result : search.executeQuery("c", query, null).all()) {
      list.add(what == null ? result.getKey() : what.equals("aggregates") ? result.getAggregatorResults() : result.getAttribute(what));
    }
    return list;
  }

  private List<Object> keysOf(Criteria criteria) {
    return run(query().includeKeys().addCriteria(criteria), null);
  }

  @Test
  public void storageEnginesKeepTheIndexInStep() {
    final PageSource pages = new PageSource(1 << 24);
    fill(pages);
    // Pinning copies k4's mapping into the pinned engine and frees the old encoding without
    // removal, so the expected [k4] requires the index to follow the copy rather than drop the
    // key.
    map.setPinning("k4", true);
    assertEquals(asList("k4"), keysOf(Criteria.equalTo("age", 4)));
    map.remove("k4");
    assertEquals(asList(), keysOf(Criteria.equalTo("age", 4)));
    map.clear();
    assertEquals(asList(), keysOf(null));
    try {
      // A second listening factory is expected to fail with an AssertionError; if the call returns
      // instead, the IllegalStateException escapes the catch and fails the test.
      search.newSearchStorageEngineListeningFactory(null, new SerializablePortability(), config);
      throw new IllegalStateException("a second key portability was taken");
    } catch (AssertionError expected) {
    }
    search.destroy("c");
    // The full 16 MiB (1 << 24 bytes) is allocatable again only if destroy returned every page the
    // index took from pages.
    assertNotNull(pages.allocate(1 << 24));
  }

  @Test
  public void queriesAnswerWithAttributesAndAggregates() {
    fill(null);
    // Ages 1 and 3 match, since 3 is odd and within 2 to 4 while 2 and 4 are even. The expected
    // [3] under maxResults 1 means a false flag orders by age descending.
    assertEquals(asList(3), run(query().addAttributes("age").addCriteria(Criteria.or(Criteria.equalTo("age", 1),
        Criteria.and(Criteria.not(Criteria.equalTo("even", true)), Criteria.between("age", 2, 4)))).addOrderBy("age", false).maxResults(1), "age"));
    // True ordering on even puts the odd group first: ages 1, 3 and 5 give count 3, a Long sum of
    // 9, min 1, max 5 and a Double average of 3.0.
    assertEquals(asList(asList(3, 9L, 1, 5, 3.0)), run(query().addGroupBy("even").addOrderBy("even", true).addAggregator("count", null)
        .addAggregator("sum", "age").addAggregator("min", "age").addAggregator("max", "age").addAggregator("average", "age").maxResults(1),
        "aggregates"));
  }
}
