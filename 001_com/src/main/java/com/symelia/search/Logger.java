package com.symelia.search;

public interface Logger {
  void warn(String message, Throwable t);
}
