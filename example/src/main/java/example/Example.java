/*
 * Command-line demo that runs one of five routines, picked by the first argument, and prints what
 * the library calls return. main only dispatches, and each routine builds its own objects, so no
 * state passes between them. histogram fills and merges bin sets, capabilities asks for product
 * editions, and toolkit creates, reuses and destroys named maps through one factory. offheap fills
 * a pinnable clock cache and then a storage engine that writes to a restart log. features builds
 * caches, runs two searches, tries an off-heap cache and drives a write-behind queue before the
 * manager is shut down.
 */
package example;

import com.symelia.frs.RestartStore;
import com.symelia.offheapstore.exceptions.OversizeMappingException;
import com.symelia.offheapstore.paging.PageSource;
import com.symelia.offheapstore.pinning.OffHeapPinnableClockCache;
import com.symelia.offheapstore.pinning.PinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.pinning.concurrent.ConcurrentOffHeapPinnableClockCache;
import com.symelia.offheapstore.storage.listener.StorageEngineListener;
import com.symelia.offheapstore.storage.portability.SerializablePortability;
import com.symelia.offheapstore.storage.restartable.LinkedNodePortability;
import com.symelia.offheapstore.storage.restartable.RestartablePinnableOffHeapBufferStorageEngine;
import com.symelia.offheapstore.storage.restartable.RestartablePinnableStorageEngine;
import com.symelia.search.Log2DistroBins;

import java.nio.ByteBuffer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.FeaturesManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.NonstopConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration.Strategy;
import net.sf.ehcache.config.SearchAttribute;
import net.sf.ehcache.config.Searchable;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.attribute.AttributeExtractor;
import net.sf.ehcache.search.expression.Criteria;
import net.sf.ehcache.store.StoreQuery;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.writebehind.WriteBehind;

import org.quarorio.license.util.CapabilitiesFactory;
import org.quarorio.modules.ehcache.EnterpriseToolkitInstanceFactory;
import org.quarorio.toolkit.ToolkitFeatureType;
import org.quarorio.toolkit.feature.NonStopFeature;

/**
 * Starts one part of the program, chosen by the first argument, and prints what came back.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    // A missing argument becomes the empty string, which matches no case and so reaches the usage
    // line; switching on a null String would throw instead.
    final String part = args.length > 0 ? args[0] : "";
    switch (part) {
      case "histogram": histogram(); break;
      case "capabilities": capabilities(); break;
      case "toolkit": toolkit(); break;
      case "offheap": offheap(); break;
      case "features": features(); break;
      default:
        System.out.println("usage: Example histogram|capabilities|toolkit|offheap|features");
    }
  }

  static void histogram() {
    final Log2DistroBins fine = new Log2DistroBins(Log2DistroBins.COMMA_LONG_LABELS, 5);
    // Six samples from 3 to 70000, with 5000 given twice, so the values spread over several powers
    // of two.
    fine.record(3, 40, 100, 5000, 5000, 70000);
    System.out.println("power 5:  " + fine);
    System.out.println("ranges:   " + fine.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    System.out.println(fine.toMultiLineString(true));
    final Log2DistroBins coarse = new Log2DistroBins(Log2DistroBins.NANOS_LABELS, 10);
    // 3,000,000,000 is larger than the int maximum of 2,147,483,647, so it needs the long literal
    // suffix.
    coarse.record(500, 2_000_000, 3_000_000_000L);
    System.out.println("power 10: " + coarse.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    // Merges two sets that were built with different powers and different labels, coarse first.
    final Log2DistroBins sum = Log2DistroBins.sum(coarse, fine);
    System.out.println("sum:      " + sum.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    // 93,784,005 ms is 1 day (86,400,000) plus 2 h (7,200,000) plus 3 min (180,000) plus 4 s and 5
    // ms, so each unit gets a non-zero part.
    System.out.println("duration of 93784005ms: " + Log2DistroBins.unixDurationMS(93_784_005L));
  }

  static void capabilities() {
    System.out.println("Enterprise Suite FX: " + CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "FX"));
    System.out.println("editions of Enterprise Suite: " + CapabilitiesFactory.getAvailableEditionsForProduct("Enterprise Suite"));
    System.out.println("editions of Sessions: " + CapabilitiesFactory.getAvailableEditionsForProduct("Sessions"));
  }

  static void toolkit() {
    // Every later call goes through this one factory, so all maps below are created under the
    // cache manager name "cm" of the same toolkit.
    final var factory = new EnterpriseToolkitInstanceFactory(
        new TerracottaClientConfiguration().url("localhost:9510"), Example.class.getClassLoader());
    // Operation timeout 5000 ms and search timeout 20000 ms; these are read back further down
    // through the nonstop feature's registry.
    final CacheConfiguration people = new CacheConfiguration("people").terracotta(new TerracottaConfiguration()
        .nonstop(new NonstopConfiguration().timeoutMillis(5000).searchTimeoutMillis(20000)));
    System.out.println("cache map at " + factory.getToolkit().getUrl() + ": " + factory.getOrCreateToolkitCache("cm", people).getName());
    final var extractors = factory.getOrCreateExtractorsMap("cm", "people");
    // The second call with the same names is compared by identity, which shows whether the factory
    // hands back the existing map rather than a new one.
    System.out.println("extractors: " + extractors.getName() + ", same again: " + (extractors == factory.getOrCreateExtractorsMap("cm", "people")));
    System.out.println("schema: " + factory.getOrCreateAttributeMap("cm", "people").getName());
    System.out.println("other cache: " + factory.getOrCreateExtractorsMap("cm", "pets").getName());
    System.out.println("timeouts: " + ((NonStopFeature) factory.getToolkit().getFeature(ToolkitFeatureType.NONSTOP))
        .getNonStopConfigurationRegistry().getTimeouts());
    // String concatenation runs left to right, so destroy has already run when isDestroyed is read
    // on the map kept from before.
    System.out.println("destroy people: " + factory.destroy("cm", "people") + ", extractors destroyed: " + extractors.isDestroyed());
    // No cache called "unknown" was ever created, so this shows what destroy returns for a name it
    // has no maps for.
    System.out.println("destroy unknown: " + factory.destroy("cm", "unknown"));
  }

  static void offheap() {
    // One portability serves for both keys and values and is also wrapped for the restartable
    // engine; log lookups below encode "k" with this same instance so the keys match.
    final var p = new SerializablePortability();
    final var cache = new ConcurrentOffHeapPinnableClockCache<Integer, String>(
        OffHeapPinnableClockCache.createFactory(PinnableOffHeapBufferStorageEngine.createFactory(new PageSource(1200), 1024, p, p, false, false)), 2);
    // Key 1 is pinned before it is ever put.
    cache.setPinning(1, true);
    // i runs 1, 3, 5 … 29, which is 15 puts of odd keys.
    for (int i = 1; i < 30; i += 2) {
      cache.put(i, "value " + i);
    }
    System.out.println("odd keys put into one segment, kept " + cache.keySet() + ", pinned " + cache.pinnedKeySet());
    cache.put(0, "value 0");
    System.out.println("put 0 into the empty segment, evicting from the other: " + cache.keySet());
    try {
      // The value is a 2000-character string; the put throws OversizeMappingException, and the
      // catch prints which keys survived and what key 1 still maps to.
      cache.put(2, "x".repeat(2000));
    } catch (OversizeMappingException e) {
      System.out.println("too big a value: " + e.getMessage() + "; kept " + cache.keySet() + ", 1 = " + cache.get(1));
    }

    final var log = new RestartStore<String, ByteBuffer, ByteBuffer>();
    // The log is started before the engine that writes to it is built.
    log.startup();
    // "c" names the log entries for mappings and "c-pins" those for pinned keys; both ids are used
    // below to read the log back.
    final var engine = new RestartablePinnableStorageEngine<>("c", "c-pins", log,
        new RestartablePinnableOffHeapBufferStorageEngine<>(new PageSource(4096), 1024, p, new LinkedNodePortability<String>(p)), false);
    // Only copied prints anything, so relocations are the only engine events that show in the
    // output.
    engine.registerListener(new StorageEngineListener<Object, Object>() {
      public void written(Object key, Object value, ByteBuffer k, ByteBuffer v, int hash, int metadata, long encoding) {
      }
      public void freed(long encoding, int hash, boolean removal) {
      }
      public void cleared() {
      }
      public void copied(int hash, long from, long to, int metadata) {
        System.out.println("relocated from " + from + " to " + to + " with metadata " + metadata);
      }
    });
    final var segment = new OffHeapPinnableClockCache<>(engine);
    segment.put("k", "v1");
    System.out.println("logged with metadata " + log.get("c").get(p.encode("k")).metadata());
    // Pinning after the first write and then overwriting lets the second log entry's metadata and
    // lsn be compared with the first.
    segment.setPinning("k", true);
    segment.put("k", "v2");
    final var logged = log.get("c").get(p.encode("k"));
    System.out.println("k=" + p.decode(logged.value()) + " logged with metadata " + logged.metadata() + ", lsn " + logged.lsn() + "; pinned keys logged: " + log.get("c-pins").size());
  }

  static void features() {
    // The age extractor returns the element's whole value, so the Integer put as a value is the
    // age.
    final CacheConfiguration people = new CacheConfiguration("people").overflowToDisk(true).searchable(new Searchable()
        .addSearchAttribute(new SearchAttribute("age", new AttributeExtractor() {
          @Override
          public Object attributeFor(Element element, String attributeName) {
            return element.getObjectValue();
          }
        })));
    final CacheManager manager = new CacheManager(new Configuration().name("example").addCache(people));
    final FeaturesManager features = manager.getFeaturesManager();
    // Three strategies times two overflow flags give six caches, named e.g. "LOCALTEMPSWAP-true";
    // each is handed to createStore with null for its other two arguments, and only the class name
    // of the store is printed.
    for (Strategy strategy : new Strategy[] { Strategy.NONE, Strategy.LOCALTEMPSWAP, Strategy.LOCALRESTARTABLE }) {
      for (boolean overflowToDisk : new boolean[] { false, true }) {
        final Cache cache = new Cache(new CacheConfiguration(strategy + "-" + overflowToDisk).overflowToDisk(overflowToDisk)
            .persistence(new PersistenceConfiguration(strategy)), manager);
        System.out.println(cache.getName() + ": " + features.createStore(cache, null, null).getClass().getSimpleName());
      }
    }

    final Cache cache = manager.getCache("people");
    // Three people with ages 31, 42 and 57.
    cache.put(new Element("ann", 31));
    cache.put(new Element("bob", 42));
    cache.put(new Element("cy", 57));
    for (Result result : cache.executeQuery(new StoreQuery(cache).includeKeys().includeValues().addAttributes("age")
        .addCriteria(Criteria.between("age", 40, null)).addOrderBy("age", false)).all()) {
      System.out.println("age 40 or over: " + result.getKey() + " = " + result.getValue() + ", age " + result.getAttribute("age"));
    }
    // The ages 31, 42 and 57 add up to 130, so an average over all three is 130/3, about 43.3.
    System.out.println("count, average age: " + cache.executeQuery(new StoreQuery(cache).addAggregator("count", null)
        .addAggregator("average", "age")).all().get(0).getAggregatorResults());

    try {
      // 1 << 20 is 1,048,576 bytes; a CacheException is caught and printed so the rest of the run
      // still happens.
      manager.addCache(new CacheConfiguration("offheap").overflowToOffHeap(true).maxBytesLocalOffHeap(1 << 20));
    } catch (CacheException e) {
      System.out.println("off-heap cache refused: " + e.getMessage());
    }

    final WriteBehind writeBehind = features.createWriteBehind(cache);
    // The writer must be started before anything is written; it prints the thread each write runs
    // on.
    writeBehind.start(new CacheWriter() {
      @Override
      public void write(Element element) {
        System.out.println("written behind on " + Thread.currentThread().getName() + ": " + element.getObjectKey());
      }
    });
    writeBehind.write(new Element("dee", 25));
    writeBehind.write(new Element("eve", 36));
    // The queue is stopped before the manager is shut down.
    writeBehind.stop();
    manager.shutdown();
  }
}
