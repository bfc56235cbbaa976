package com.symelia.search;

/**
 * Off-heap concurrency and page size are unused: each block comes from the page source on its own.
 */
public class Configuration {
  final int indexesPerCache;
  final int maxConcurrentQueries;
  final boolean useRamDir;
  final boolean useCommitThread;
  final int offHeapBlockSize;

  public Configuration(int indexesPerCache, int maxConcurrentQueries, boolean offHeap, boolean useRamDir, boolean useCommitThread,
                       int offHeapConcurrency, int offHeapBlockSize, int offHeapPageSize) {
    this.indexesPerCache = indexesPerCache;
    this.maxConcurrentQueries = maxConcurrentQueries;
    this.useRamDir = useRamDir;
    this.useCommitThread = useCommitThread;
    this.offHeapBlockSize = offHeapBlockSize;
  }

  public void setDoAccessChecks(boolean doAccessChecks) {
  }
}
