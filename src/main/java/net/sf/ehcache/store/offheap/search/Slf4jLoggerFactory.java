/*
 * Lets the search library log through SLF4J, returning the SLF4J logger for each requested class.
 */
package net.sf.ehcache.store.offheap.search;

import com.symelia.search.LoggerFactory;

public class Slf4jLoggerFactory implements LoggerFactory {
  @Override
  public org.slf4j.Logger getLogger(Class<?> c) {
    return org.slf4j.LoggerFactory.getLogger(c);
  }
}
