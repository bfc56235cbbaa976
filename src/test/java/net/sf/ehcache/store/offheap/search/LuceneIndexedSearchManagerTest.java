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
      final int age = (Integer) element.getObjectValue();
      return name.equals("age") ? (Object) age : (Object) (age % 2 == 0);
    }
  }

  private void fill(PageSource pages) {
    search = new LuceneIndexedSearchManager(new DiskStorePathManager(folder.getRoot().getPath()), pages);
    final SerializablePortability keys = new SerializablePortability();
    map = new ConcurrentOffHeapPinnableClockCache<Serializable, Element>(OffHeapPinnableClockCache.createFactory(search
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
    final List<Object> list = new ArrayList<Object>();
    for (Result result : search.executeQuery("c", query, null).all()) {
      list.add(what == null ? result.getKey() : what.equals("aggregates") ? result.getAggregatorResults() : result.getAttribute(what));
    }
    return list;
  }

  private List<Object> keysOf(Criteria criteria) {
    return run(query().includeKeys().addCriteria(criteria).addOrderBy("age", true), null);
  }

  @Test
  public void storageEnginesKeepTheIndexInStep() {
    final PageSource pages = new PageSource(1 << 24);
    fill(pages);
    assertEquals(asList("k3"), keysOf(Criteria.equalTo("age", 3)));
    map.remove("k3");
    assertEquals(asList(), keysOf(Criteria.equalTo("age", 3)));
    map.setPinning("k4", true);
    assertEquals(asList("k4"), keysOf(Criteria.equalTo("age", 4)));
    map.remove("k4");
    assertEquals(asList(), keysOf(Criteria.equalTo("age", 4)));
    map.clear();
    assertEquals(asList(), keysOf(Criteria.between("age", null, null)));
    try {
      search.newSearchStorageEngineListeningFactory(null, new SerializablePortability(), config);
      throw new IllegalStateException("a second key portability was taken");
    } catch (AssertionError expected) {
    }
    map.put("k1", new Element("k1", 1));
    search.destroy("c");
    assertNotNull(pages.allocate(1 << 24));
    assertEquals(asList(), keysOf(Criteria.equalTo("age", 1)));
  }

  @Test
  public void queriesAnswerWithKeysAttributesAndAggregates() {
    fill(null);
    assertEquals(asList("k2", "k3", "k4"), keysOf(Criteria.between("age", 2, 4)));
    assertEquals(asList("k1", "k5"), keysOf(Criteria.or(Criteria.equalTo("age", 1),
        Criteria.and(Criteria.not(Criteria.equalTo("even", true)), Criteria.between("age", 4, null)))));
    assertEquals(asList(5, 4), run(query().addAttributes("age").addOrderBy("age", false).maxResults(2), "age"));
    assertEquals(asList(asList(6, 15L, 0, 2.5)), run(query().addAggregator("count", null).addAggregator("sum", "age")
        .addAggregator("min", "age").addAggregator("average", "age"), "aggregates"));
    assertEquals(asList(asList(3, 5)), run(query().addGroupBy("even").addOrderBy("even", true).addAggregator("count", null)
        .addAggregator("max", "age").maxResults(1), "aggregates"));
  }
}
