package com.symelia.search;

public class IndexException extends Exception {
  public IndexException(String message) {
    super(message);
  }

  public IndexException(Throwable cause) {
    super(cause);
  }
}
