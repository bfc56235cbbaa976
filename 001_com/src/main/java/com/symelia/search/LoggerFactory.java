package com.symelia.search;

public interface LoggerFactory {
  Logger getLogger(Class<?> c);
}
