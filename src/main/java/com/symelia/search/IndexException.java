/*
 * Checked exception for index failures, built from a message or a cause.
 */
package com.symelia.search;

public class IndexException extends Exception {
  IndexException(String message) {
    super(message);
  }

  IndexException(Throwable cause) {
    super(cause);
  }
}
