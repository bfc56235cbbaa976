package net.sf.ehcache.store.offheap.search;

import com.symelia.search.Logger;
import com.symelia.search.LoggerFactory;

/**
 * The search index's logging, over slf4j.
 */
public class Slf4jLoggerFactory implements LoggerFactory {
  @Override
  public Logger getLogger(Class<?> c) {
    final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(c);
    return new Logger() {
      @Override
      public void warn(String message, Throwable t) {
        logger.warn(message, t);
      }
    };
  }
}
