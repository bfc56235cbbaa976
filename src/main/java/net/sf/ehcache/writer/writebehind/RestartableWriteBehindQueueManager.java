/*
 * One worker thread runs the writes in the order write was called, never on the caller's thread.
 * start must set the writer before a queued task runs, because each task reads the field only when
 * it executes.
 */
package net.sf.ehcache.writer.writebehind;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.store.restartability.EhcacheRestartability;
import net.sf.ehcache.writer.CacheWriter;

/**
 * Queues written elements and hands each to the writer on the queue's own thread. Stopping drains
 * the queue first.
 */
public class RestartableWriteBehindQueueManager implements WriteBehind {
  private final ExecutorService queue = Executors.newSingleThreadExecutor();
  /**
   * Volatile so the worker thread sees the writer set by start.
   */
  private volatile CacheWriter writer;

  public RestartableWriteBehindQueueManager(CacheConfiguration config, EhcacheRestartability restartability) {
  }

  @Override
  public void start(CacheWriter writer) {
    this.writer = writer;
  }

  @Override
  public void write(final Element element) {
    queue.execute(new Runnable() {
      @Override
      public void run() {
        writer.write(element);
      }
    });
  }

  @Override
  public void stop() {
    queue.shutdown();
    try {
      // Waits without practical limit for the queued writes to finish; an interrupt restores the
      // thread's flag and surfaces as CacheException.
      queue.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CacheException(e);
    }
  }
}
