/*
 * Keeps one Lucene search index per cache name and answers attribute queries against it. index()
 * creates each CacheIndex on first use under the manager's lock; a CacheIndex holds
 * indexesPerCache writers, and writes and deletes pick theirs as segmentId modulo that count.
 * Entries are keyed by a "segmentId/key" term, so insert, remove, clear and updateKey become
 * document update, term delete, prefix delete and read-delete-rewrite. searchIndex turns the
 * postfix query stack into one query, reads every hit through near-real-time readers over all
 * writers, then sorts, groups, aggregates and truncates in memory. destroy and shutdown roll back
 * the writers and delete their files.
 */
package com.symelia.search;

import com.symelia.offheapstore.paging.PageSource;
import com.symelia.search.aggregator.Aggregator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.function.*;

import org.apache.lucene.document.*;
import org.apache.lucene.index.*;
import org.apache.lucene.search.*;
import org.apache.lucene.store.*;
import org.apache.lucene.search.BooleanClause.Occur;
import org.slf4j.Logger;

/**
 * Per cache, {@code indexesPerCache} Lucene indexes made on first use (segment id modulo that number).
 * Searches see all writes; the commit thread commits each second. {@code persistent} is unused.
 */
public class LuceneIndexManager {
  /**
   * Holds "segmentId/uniqueKey", e.g. "3/ann" for key ann in segment 3; it is indexed but not
   * stored, so one term finds an entry and the prefix "3/" finds the whole segment.
   */
  private static final String KEY = "#key";
  /**
   * Stored value id; find returns it as a Long because no schema entry exists for it.
   */
  private static final String VID = "#vid";

  private final File indexDir;
  private final Logger logger;
  private final Configuration config;
  private final PageSource pageSource;
  /**
   * Bounds concurrent searches to maxConcurrentQueries permits; a count of 0 leaves no permit to
   * take.
   */
  private final Semaphore queries;
  /**
   * Read and written only by synchronized methods of the manager.
   */
  private final Map<String, CacheIndex> indexes = new HashMap<>();

  public LuceneIndexManager(File indexDir, boolean persistent, LoggerFactory loggerFactory, Configuration config) {
    this(indexDir, persistent, loggerFactory, config, null);
  }

  public LuceneIndexManager(File indexDir, boolean persistent, LoggerFactory loggerFactory, Configuration config, PageSource pageSource) {
    this.indexDir = indexDir;
    this.logger = loggerFactory.getLogger(LuceneIndexManager.class);
    this.config = config;
    this.pageSource = pageSource;
    this.queries = new Semaphore(config.maxConcurrentQueries);
  }

  public void init() throws IOException {
    Files.createDirectories(indexDir.toPath());
  }

  public synchronized void shutdown() {
    // Iterates over a copy because destroy removes entries from the map being looped over.
    for (String name : new ArrayList<>(indexes.keySet())) {
      destroy(name);
    }
  }

  public synchronized void destroy(String cacheName) {
    try {
      // An unknown name does nothing; the entry is removed before close runs, so a failed close is
      // only logged and the name is gone from the map.
      if (indexes.containsKey(cacheName)) {
        indexes.remove(cacheName).close();
      }
    } catch (IOException e) {
      logger.warn("Failed to delete the search index of cache " + cacheName, e);
    }
  }

  public void insert(String cacheName, String uniqueKey, ValueID valueID, List<NVPair> attributes, List<NVPair> storedAttributes,
                     int segmentId, ProcessingContext context) throws IndexException {
    // Appends the stored attributes to the caller's list, which therefore grows; both kinds are
    // indexed and stored the same way.
    attributes.addAll(storedAttributes);
    index(cacheName).write(segmentId, uniqueKey, valueID.toLong(), attributes);
  }

  public void remove(String cacheName, String uniqueKey, int segmentId, ProcessingContext context) throws IndexException {
    index(cacheName).delete(segmentId, new TermQuery(new Term(KEY, segmentId + "/" + uniqueKey)));
  }

  public void clear(String cacheName, int segmentId, ProcessingContext context) throws IndexException {
    // The slash keeps segment 1's prefix "1/" from matching keys of segment 12, which start with
    // "12/".
    index(cacheName).delete(segmentId, new PrefixQuery(new Term(KEY, segmentId + "/")));
  }

  public void updateKey(String cacheName, String existingKey, String newKey, int segmentId, ProcessingContext context) throws IndexException {
    final CacheIndex index = index(cacheName);
    final Query query = new TermQuery(new Term(KEY, segmentId + "/" + existingKey));
    // Each row holds only stored fields, so the key term is absent; with VID taken out, the
    // remaining pairs are exactly the attributes to rewrite under the new key.
    for (Map<String, Object> row : index.find(query)) {
      final long valueId = (Long) row.remove(VID);
      index.delete(segmentId, query);
      index.write(segmentId, newKey, valueId, pairs(row, row.keySet()));
    }
  }

  /**
   * Keys are never returned; nor documents when only aggregators are asked for. A negative maxResults: no limit.
   */
  public SearchResult<IndexQueryResult> searchIndex(String cacheName, List<Object> queryStack, boolean includeKeys, boolean includeValues,
                                                    Set<String> attributes, Set<String> groupByAttrs, final List<NVPair> sortAttributes,
                                                    List<NVPair> aggregators, int maxResults) throws IndexException {
    final CacheIndex index = index(cacheName);
    final List<Map<String, Object>> rows;
    // The permit covers only reading the hits; sorting, grouping and aggregation run without it.
    queries.acquireUninterruptibly();
    try {
      rows = index.find(index.query(queryStack));
    } finally {
      queries.release();
    }
    rows.sort(new Comparator<Map<String, Object>>() {
      @Override
      @SuppressWarnings({ "unchecked", "rawtypes" })
      public int compare(Map<String, Object> a, Map<String, Object> b) {
        // Sort specs are name to Boolean ascending; the first spec that differs decides, e.g.
        // ("age", false) puts 57 before 42.
        for (NVPair sort : sortAttributes) {
          // Nulls sort first ascending, and because descending negates the result they end up
          // last; one attribute's values share a type through the schema, so they compare with
          // each other.
          final int c = Comparator.nullsFirst((Comparator) Comparator.naturalOrder()).compare(a.get(sort.getName()), b.get(sort.getName()));
          if (c != 0) {
            return (Boolean) sort.getObjectValue() ? c : -c;
          }
        }
        return 0;
      }
    });
    // Passing null aggregators makes the helper build fresh ones, one per spec.
    final List<Aggregator> overall = aggregators(aggregators, null, null);
    final Map<Map<String, Object>, GroupedQueryResult> groups = new LinkedHashMap<>();
    final List<IndexQueryResult> results = new ArrayList<>();
    for (Map<String, Object> row : rows) {
      aggregators(aggregators, overall, row);
      // The group key is the row cut down to the group-by names; rows missing a group-by attribute
      // leave it out of the key, so they group together.
      if (!groupByAttrs.isEmpty()) {
        final Map<String, Object> groupKey = new HashMap<>(row);
        groupKey.keySet().retainAll(groupByAttrs);
        if (!groups.containsKey(groupKey)) {
          groups.put(groupKey, new GroupedQueryResult(pairs(row, attributes), pairs(row, groupByAttrs), aggregators(aggregators, null, null)));
        }
        aggregators(aggregators, groups.get(groupKey).getAggregators(), row);
      } else if (includeValues || !attributes.isEmpty() || aggregators.isEmpty()) {
        results.add(new NonGroupedQueryResult(pairs(row, attributes), includeValues ? new ValueID((Long) row.get(VID)) : null));
      }
    }
    // Groups come after plain results, in the order their first row appears after sorting.
    results.addAll(groups.values());
    // With 5 results and maxResults 2 the first 2 are kept as a sub-list view; a negative limit
    // keeps all, and the match flag comes from the rows, not the truncated list.
    return new SearchResult<>(maxResults >= 0 && results.size() > maxResults ? results.subList(0, maxResults) : results,
                              overall, !rows.isEmpty());
  }

  /**
   * New aggregators for the specs when given none, else they accept the row.
   */
  private static List<Aggregator> aggregators(List<NVPair> specs, List<Aggregator> aggregators, Map<String, Object> row) {
    final List<Aggregator> list = new ArrayList<>();
    for (int i = 0; i < specs.size(); i++) {
      if (aggregators == null) {
        // Each spec's value names the function and its name the attribute; position i of the specs
        // matches position i of the aggregators.
        list.add(new Aggregator((String) specs.get(i).getObjectValue()));
      } else {
        // A count spec with a null name looks up the null key, which a HashMap row answers with
        // null, and count still counts it, so every row is counted.
        aggregators.get(i).accept(row.get(specs.get(i).getName()));
      }
    }
    return list;
  }

  private static List<NVPair> pairs(Map<String, Object> row, Collection<String> names) {
    final List<NVPair> list = new ArrayList<>();
    for (String name : names) {
      // Names absent from the row are skipped, so a result lists only attributes the entry
      // actually had.
      if (row.get(name) != null) {
        list.add(AbstractNVPair.createNVPair(name, row.get(name)));
      }
    }
    return list;
  }

  /**
   * The lock stops two threads from building two CacheIndex objects for one name; an IOException
   * from building is wrapped.
   */
  private synchronized CacheIndex index(String cacheName) throws IndexException {
    try {
      if (!indexes.containsKey(cacheName)) {
        indexes.put(cacheName, new CacheIndex(cacheName));
      }
    } catch (IOException e) {
      throw new IndexException(e);
    }
    return indexes.get(cacheName);
  }

  private Directory directory(String cacheName, int i) throws IOException {
    // A page source takes precedence over both the in-memory and the on-disk settings.
    if (pageSource != null) {
      final PageFiles files = new PageFiles();
      // PageFiles supplies each file's output, allocates and frees its blocks, and records every
      // finished file under its name.
      return new FilterDirectory(new ByteBuffersDirectory(new SingleInstanceLockFactory(), files, files)) {
        @Override
        public void deleteFile(String name) throws IOException {
          // Resetting the recorded output hands its blocks to accept, which returns them to the
          // page source.
          super.deleteFile(name);
          if (files.containsKey(name)) {
            files.remove(name).reset();
          }
        }

        @Override
        public void rename(String source, String dest) throws IOException {
          super.rename(source, dest);
          // Moving the entry to the new name lets a later delete of that name still free its
          // blocks.
          files.put(dest, files.remove(source));
        }
      };
    }
    return config.useRamDir ? new ByteBuffersDirectory() : FSDirectory.open(new File(indexDir, cacheName + "/" + i).toPath());
  }

  private class PageFiles extends ConcurrentHashMap<String, ByteBuffersDataOutput> implements Supplier<ByteBuffersDataOutput>,
      IntFunction<ByteBuffer>, Consumer<ByteBuffer>, BiFunction<String, ByteBuffersDataOutput, IndexInput> {
    @Override
    public ByteBuffersDataOutput get() {
      // Min and max bits are equal, so every block has the same size: 4096 has 12 trailing zeros
      // and gives 2^12-byte blocks, while 5000 has 3 and gives 8-byte blocks.
      final int bits = Integer.numberOfTrailingZeros(config.offHeapBlockSize);
      return new ByteBuffersDataOutput(bits, bits, this, this);
    }

    @Override
    public ByteBuffer apply(int size) {
      // A null block means the page source has no room left; it is turned into an exception here
      // so the index write fails.
      final ByteBuffer block = pageSource.allocate(size);
      if (block == null) {
        throw new IllegalStateException("No off-heap space left for the search index");
      }
      return block;
    }

    @Override
    public void accept(ByteBuffer block) {
      pageSource.free(block);
    }

    @Override
    public IndexInput apply(String name, ByteBuffersDataOutput output) {
      // Called when a file is finished, which is how deleteFile and rename can later find its
      // output.
      put(name, output);
      return ByteBuffersDirectory.OUTPUT_AS_MANY_BUFFERS.apply(name, output);
    }
  }

  /**
   * An attribute's value type: String, byte[] (stored only) or one with valueOf(String); numbers match as doubles.
   */
  public static class AttributeProperties {
    private final Class<?> type;
    private final Method valueOf;

    AttributeProperties(Class<?> type) throws IndexException {
      this.type = type;
      try {
        // String and byte[] need no parser; any other type needs a public valueOf(String), e.g.
        // Integer, or is rejected here.
        valueOf = type == String.class || type == byte[].class ? null : type.getMethod("valueOf", String.class);
      } catch (NoSuchMethodException e) {
        throw new IndexException("Unsupported attribute type " + type.getName());
      }
    }

    void add(Document doc, String name, Object value) throws IndexException {
      // An attribute keeps the type of its first value.
      if (value.getClass() != type) {
        throw new IndexException("Attribute " + name + " does not take a " + value.getClass().getName());
      }
      // byte[] values are stored only and cannot be searched.
      if (value instanceof byte[]) {
        doc.add(new StoredField(name, (byte[]) value));
        return;
      }
      // All numbers are indexed as doubles, so Integer and Long values range-match alike; other
      // values become exact string terms, and both are also stored as text for decoding.
      doc.add(value instanceof Number ? new DoublePoint(name, ((Number) value).doubleValue()) : new StringField(name, value.toString(), Field.Store.NO));
      doc.add(new StoredField(name, value.toString()));
    }

    Query between(String name, Object min, Object max) {
      if (Number.class.isAssignableFrom(type)) {
        // A null bound leaves that side open: between("age", 40, null) covers 40.0 up to positive
        // infinity, both ends inclusive.
        return DoublePoint.newRangeQuery(name, min == null ? Double.NEGATIVE_INFINITY : ((Number) min).doubleValue(),
                                         max == null ? Double.POSITIVE_INFINITY : ((Number) max).doubleValue());
      }
      // String ranges compare terms byte by byte, so "9" sorts after "10".
      return TermRangeQuery.newStringRange(name, min == null ? null : min.toString(), max == null ? null : max.toString(), true, true);
    }

    Object decode(IndexableField field) throws ReflectiveOperationException {
      if (type == byte[].class) {
        return field.binaryValue().bytes;
      }
      // Rebuilds the stored text into the attribute's type, e.g. Integer.valueOf("42").
      return valueOf == null ? field.stringValue() : valueOf.invoke(null, field.stringValue());
    }
  }

  private class CacheIndex {
    private final String name;
    private final Map<String, AttributeProperties> schema = new ConcurrentHashMap<>();
    private final IndexWriter[] writers = new IndexWriter[config.indexesPerCache];
    /**
     * The timer thread is a daemon and exists only when useCommitThread is set.
     */
    private final Timer timer = config.useCommitThread ? new Timer("search-index-commit", true) : null;

    CacheIndex(String name) throws IOException {
      this.name = name;
      for (int i = 0; i < writers.length; i++) {
        writers[i] = new IndexWriter(directory(name, i), new IndexWriterConfig());
      }
      if (timer != null) {
        // Commits every writer each 1000 ms after a first 1000 ms delay; a failure is logged and
        // ends that round, and the next round tries again.
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            try {
              for (IndexWriter writer : writers) {
                writer.commit();
              }
            } catch (Exception e) {
              logger.warn("Failed to commit the search index of cache " + CacheIndex.this.name, e);
            }
          }
        }, 1000, 1000);
      }
    }

    void write(int segmentId, String key, long valueId, List<NVPair> attributes) throws IndexException {
      final Document doc = new Document();
      doc.add(new StringField(KEY, segmentId + "/" + key, Field.Store.NO));
      doc.add(new StoredField(VID, valueId));
      for (NVPair pair : attributes) {
        // The first value's class fixes the attribute's type, and putIfAbsent keeps one type when
        // first writes race; e.g. after an Integer age, a Long age is rejected.
        if (!schema.containsKey(pair.getName())) {
          schema.putIfAbsent(pair.getName(), new AttributeProperties(pair.getObjectValue().getClass()));
        }
        schema.get(pair.getName()).add(doc, pair.getName(), pair.getObjectValue());
      }
      try {
        // updateDocument replaces any document already under the same key term, so a repeated
        // insert overwrites rather than duplicates.
        writers[segmentId % writers.length].updateDocument(new Term(KEY, segmentId + "/" + key), doc);
      } catch (IOException e) {
        throw new IndexException(e);
      }
    }

    void delete(int segmentId, Query query) throws IndexException {
      try {
        // An entry lives only in the writer chosen by its segment, so the delete goes to that
        // writer alone.
        writers[segmentId % writers.length].deleteDocuments(query);
      } catch (IOException e) {
        throw new IndexException(e);
      }
    }

    List<Map<String, Object>> find(Query query) throws IndexException {
      final List<Map<String, Object>> rows = new ArrayList<>();
      final IndexReader[] readers = new IndexReader[writers.length];
      try {
        for (int i = 0; i < readers.length; i++) {
          // Opening from the writer gives a near-real-time reader that sees uncommitted changes;
          // closing the MultiReader also closes these readers.
          readers[i] = DirectoryReader.open(writers[i]);
        }
        try (MultiReader reader = new MultiReader(readers)) {
          // Asks for up to Integer.MAX_VALUE hits, so every match is returned with no paging.
          for (ScoreDoc hit : new IndexSearcher(reader).search(query, Integer.MAX_VALUE).scoreDocs) {
            final Map<String, Object> row = new HashMap<>();
            for (IndexableField field : reader.storedFields().document(hit.doc)) {
              final AttributeProperties properties = schema.get(field.name());
              // Fields with no schema entry, i.e. VID, are read back as their stored number.
              row.put(field.name(), properties == null ? field.numericValue() : properties.decode(field));
            }
            rows.add(row);
          }
        }
      } catch (IOException | ReflectiveOperationException e) {
        throw new IndexException(e);
      }
      return rows;
    }

    /**
     * Evaluates the postfix stack: [{"age",40,null}, {"name","a","m"}, AND] pushes two ranges,
     * then AND pops both into one query that must match both.
     */
    Query query(List<Object> stack) {
      final Deque<Query> operands = new ArrayDeque<>();
      for (Object entry : stack) {
        final BooleanQuery.Builder bool = new BooleanQuery.Builder();
        if (entry instanceof Object[]) {
          final Object[] range = (Object[]) entry;
          // An attribute never written has no schema entry and matches nothing instead of failing.
          final AttributeProperties properties = schema.get(range[0]);
          operands.push(properties == null ? new MatchNoDocsQuery() : properties.between((String) range[0], range[1], range[2]));
        } else if (entry == SearchBuilder.Op.ALL) {
          operands.push(new MatchAllDocsQuery());
        } else if (entry == SearchBuilder.Op.NOT) {
          operands.push(bool.add(new MatchAllDocsQuery(), Occur.FILTER).add(operands.pop(), Occur.MUST_NOT).build());
        } else {
          // OR uses SHOULD clauses only, so a document must match at least one of the two.
          final Occur occur = entry == SearchBuilder.Op.AND ? Occur.FILTER : Occur.SHOULD;
          operands.push(bool.add(operands.pop(), occur).add(operands.pop(), occur).build());
        }
      }
      // The single remaining operand is the query; an empty stack makes pop throw, and any extra
      // operands are ignored.
      return operands.pop();
    }

    void close() throws IOException {
      if (timer != null) {
        timer.cancel();
      }
      for (IndexWriter writer : writers) {
        // Rollback discards uncommitted changes and closes the writer before its files are
        // deleted; for page-backed directories the delete also frees their blocks.
        writer.rollback();
        for (String file : writer.getDirectory().listAll()) {
          writer.getDirectory().deleteFile(file);
        }
        writer.getDirectory().close();
      }
      final File dir = new File(indexDir, name);
      // Only on-disk indexes have a directory under indexDir; it is emptied and then removed.
      if (dir.isDirectory()) {
        Util.cleanDirectory(dir);
        Files.delete(dir.toPath());
      }
    }
  }
}
