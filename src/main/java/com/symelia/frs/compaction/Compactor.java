package com.symelia.frs.compaction;

public interface Compactor {
  /**
   * Declares startup and shutdown, a garbage notice and an immediate compaction trigger.
   */
  void startup();
  void shutdown() throws InterruptedException;
  void generatedGarbage();
  void compactNow();
}
