/*
 * Supplies the SLF4J logger that LuceneIndexManager asks for its own class.
 */
package com.symelia.search;

public interface LoggerFactory {
  org.slf4j.Logger getLogger(Class<?> c);
}
