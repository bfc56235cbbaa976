/*
 * Drives a cache manager through its enterprise features: the store each persistence strategy and
 * overflow setting yields, transaction IDs and soft locks with restartable caches, write-behind
 * threading, licence limits on off-heap sizes, the off-heap factories used directly, and search
 * through a disk-backed cache. Each test builds its managers with manager(), whose disk store path
 * lies in a temporary folder, so tests share no disk files.
 */
package net.sf.ehcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.InvalidConfigurationException;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration.Strategy;
import net.sf.ehcache.config.SearchAttribute;
import net.sf.ehcache.config.Searchable;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.store.MemoryOnlyStore;
import net.sf.ehcache.store.Store;
import net.sf.ehcache.store.StoreQuery;
import net.sf.ehcache.store.heap.RestartableHeapOnlyStore;
import net.sf.ehcache.store.offheap.OffHeapStoreFactory;
import net.sf.ehcache.store.offheap.tiering.DiskBackedOffHeapStore;
import net.sf.ehcache.store.restartability.EhcacheRestartability;
import net.sf.ehcache.store.restartability.RestartableSoftLockManager;
import net.sf.ehcache.transaction.SoftLockManagerImpl;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.writebehind.WriteBehind;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quarorio.license.LicenseException;

public class EnterpriseFeaturesManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private CacheManager manager(CacheConfiguration... caches) {
    // The folder rule gives each test a fresh directory and removes it afterwards.
    final Configuration config = new Configuration().name("cm").diskStorePath(folder.getRoot().getPath());
    for (CacheConfiguration cache : caches) {
      config.addCache(cache);
    }
    return new CacheManager(config);
  }

  private static CacheConfiguration cache(String name, Strategy strategy, boolean overflowToDisk) {
    return new CacheConfiguration(name).persistence(new PersistenceConfiguration(strategy)).overflowToDisk(overflowToDisk);
  }

  @Test
  public void choosesAStorePerCacheAndStopsWithTheManager() {
    final CacheManager manager = manager(cache("a", Strategy.NONE, false), cache("b", Strategy.LOCALTEMPSWAP, true),
        cache("c", Strategy.LOCALRESTARTABLE, false), cache("d", Strategy.LOCALRESTARTABLE, true), cache("e", Strategy.LOCALTEMPSWAP, false).diskPersistent(true),
        new CacheConfiguration("f").diskPersistent(true));
    // Expected store per cache, a to f: NONE without overflow stays heap only, LOCALRESTARTABLE
    // without overflow gets the restartable heap store, and each cache here with overflow or
    // diskPersistent, whatever its strategy, gets the disk-backed tiered store.
    final Class<?>[] kinds = { MemoryOnlyStore.class, DiskBackedOffHeapStore.class, RestartableHeapOnlyStore.class, DiskBackedOffHeapStore.class,
        DiskBackedOffHeapStore.class, DiskBackedOffHeapStore.class };
    for (int i = 0; i < kinds.length; i++) {
      // Takes the one-letter name at index i, so kinds[i] lines up with caches a to f.
      final Cache cache = manager.getCache("abcdef".substring(i, i + 1));
      assertEquals(kinds[i], cache.store.getClass());
      cache.put(new Element("k", "v"));
      assertEquals("v", cache.get("k").getObjectValue());
      assertTrue(cache.remove("k"));
      assertNull(cache.get("k"));
    }
    manager.shutdown();
    try {
      // Once the manager is shut down, a put on the restartable cache must throw
      // IllegalStateException; the empty catch is the passing path.
      manager.getCache("c").put(new Element("k", "v"));
      fail();
    } catch (IllegalStateException stopped) {
    }
  }

  @Test
  public void transactionsAndSoftLocksFollowRestartability() {
    final CacheManager plain = manager(cache("a", Strategy.NONE, false));
    // A manager with no restartable cache hands out non-persistent IDs, and adding a transactional
    // restartable cache to it is refused with a message naming that.
    assertEquals(Boolean.FALSE, plain.getOrCreateTransactionIDFactory().isPersistent());
    try {
      plain.addCache(cache("tx", Strategy.LOCALRESTARTABLE, false).transactionalMode(CacheConfiguration.TransactionalMode.LOCAL));
      fail();
    } catch (InvalidConfigurationException e) {
      assertTrue(e.getMessage().contains("non-persistent"));
    }
    final CacheManager restartable = manager(cache("a", Strategy.NONE, false), cache("r", Strategy.LOCALRESTARTABLE, false));
    // Having one restartable cache makes the IDs persistent.
    assertEquals(Boolean.TRUE, restartable.getOrCreateTransactionIDFactory().isPersistent());
    final FeaturesManager features = restartable.getFeaturesManager();
    // The soft lock manager class follows the cache: restartable r gets
    // RestartableSoftLockManager, plain a the base implementation; the lock factory argument is
    // null here.
    assertEquals(RestartableSoftLockManager.class, features.createSoftLockManager(restartable.getCache("r"), null).getClass());
    assertEquals(SoftLockManagerImpl.class, features.createSoftLockManager(restartable.getCache("a"), null).getClass());
  }

  @Test
  public void writeBehindHandsElementsToTheWriterOnItsOwnThread() {
    final CacheManager manager = manager(cache("a", Strategy.NONE, false));
    // Thread-safe list, since the writer adds from the queue thread while the test thread reads.
    final List<Object> written = new CopyOnWriteArrayList<Object>();
    final Thread caller = Thread.currentThread();
    final WriteBehind writeBehind = manager.getFeaturesManager().createWriteBehind(manager.getCache("a"));
    writeBehind.start(new CacheWriter() {
      @Override
      public void write(Element element) {
        // Tags a write made on the test thread, so the plain list [a, b] proves both writes ran
        // elsewhere, in call order.
        written.add(element.getObjectKey() + (Thread.currentThread() == caller ? " on the caller" : ""));
      }
    });
    writeBehind.write(new Element("a", 1));
    writeBehind.write(new Element("b", 2));
    // stop drains the queue before returning, so the assertion needs no waiting.
    writeBehind.stop();
    assertEquals(List.of("a", "b"), written);
  }

  @Test
  public void offHeapIsGatedByTheLicence() {
    final CacheManager manager = manager();
    final CacheManager sized = manager();
    sized.getConfiguration().maxBytesLocalOffHeap(1 << 20);
    try {
      sized.addCache(new CacheConfiguration("quarter").overflowToOffHeap(true).maxBytesLocalOffHeapPercentage(25));
      fail();
    } catch (CacheException e) {
      // 1 << 20 is 1,048,576 bytes; 25% of that is 262,144, more than the licence allows, and the
      // allocatable maximum checked next is 0.
      assertTrue(e.getMessage().contains("262144 bytes for cache quarter exceeds the licensed"));
    }
    assertEquals(0, EnterpriseFeaturesManager.getMaxBytesAllocatable());
    System.setProperty("net.sf.ehcache.search.useOffheapIndex", "true");
    try {
      new EnterpriseFeaturesManager(manager);
      fail();
    } catch (InvalidConfigurationException e) {
      // With the off-heap index on, a manager without maxBytesLocalOffHeap is refused as
      // misconfigured, while the sized manager is refused by the licence instead.
      assertTrue(e.getMessage().contains("maxBytesLocalOffHeap"));
      try {
        new EnterpriseFeaturesManager(sized);
        fail();
      } catch (LicenseException refused) {
      }
    } finally {
      // System properties are JVM-wide, so clearing it here keeps other tests unaffected.
      System.clearProperty("net.sf.ehcache.search.useOffheapIndex");
    }
  }

  @Test
  public void offHeapStoresWorkBehindTheLicence() {
    final Cache cache = new Cache(new CacheConfiguration("direct").maxBytesLocalOffHeap(1 << 20), manager());
    final EhcacheRestartability restartability = new EhcacheRestartability(cache.getCacheManager());
    restartability.startup();
    // A null pool makes the page source come from the cache's own 1 MiB off-heap size; a null
    // search manager means no search wrapping, and writes are synchronous.
    final Store restartable = OffHeapStoreFactory.createRestartableAuthority(restartability, cache, null, null, true);
    for (Store store : new Store[] { OffHeapStoreFactory.createAuthority(cache, null, null), restartable }) {
      store.put(new Element("k", "v"));
      assertEquals("v", store.get("k").getObjectValue());
    }
    // Only the restartable store logs, so one entry sits under "direct", and its remove clears it.
    assertEquals(1, restartability.getRestartStore().get("direct").size());
    restartable.remove("k");
    assertEquals(0, restartability.getRestartStore().get("direct").size());
  }

  @Test
  public void searchesWhatIsPut() {
    final Cache people = manager(new CacheConfiguration("people").overflowToDisk(true).searchable(new Searchable()
        .addSearchAttribute(new SearchAttribute("age", new AttributeExtractor() {
          @Override
          public Object attributeFor(Element element, String attributeName) {
            return element.getObjectValue();
          }
        })))).getCache("people");
    people.put(new Element("ann", 30));
    people.put(new Element("bob", 40));
    people.put(new Element("cy", 50));
    final List<Result> results = people.executeQuery(new StoreQuery(people).includeKeys().includeValues().addAttributes("age")
        .addCriteria(Criteria.between("age", 35, null)).addOrderBy("age", true)).all();
    assertEquals("bob", results.get(0).getKey());
    assertEquals(40, results.get(0).getValue());
    assertEquals(50, results.get(1).getAttribute("age"));
    people.put(new Element("cy", 51));
    // Rewriting cy after the query leaves that earlier result without a value.
    assertNull(results.get(1).getValue());
    // count sees 3 entries, and the sum uses the rewritten 51: 30 + 40 + 51 = 121.
    assertEquals(List.of(3, 121L), people.executeQuery(new StoreQuery(people).addAggregator("count", null).addAggregator("sum", "age"))
        .all().get(0).getAggregatorResults());
  }
}
