package net.sf.ehcache.writer.writebehind;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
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
  private final BlockingQueue<Element> queue = new LinkedBlockingQueue<Element>();
  private final String cacheName;
  private volatile boolean stopping;
  private Thread processor;

  public RestartableWriteBehindQueueManager(CacheConfiguration config, EhcacheRestartability restartability) {
    this.cacheName = config.getName();
  }

  @Override
  public synchronized void start(final CacheWriter writer) {
    processor = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          while (!stopping || !queue.isEmpty()) {
            final Element element = queue.poll(100, TimeUnit.MILLISECONDS);
            if (element != null) {
              writer.write(element);
            }
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }, "write-behind " + cacheName);
    processor.setDaemon(true);
    processor.start();
  }

  @Override
  public void write(Element element) {
    queue.add(element);
  }

  @Override
  public synchronized void stop() {
    stopping = true;
    try {
      processor.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CacheException(e);
    }
  }
}
