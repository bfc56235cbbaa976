// Stand-in for the off-heap store: a mapping found no room.
package com.symelia.offheapstore.exceptions;

public class OversizeMappingException extends RuntimeException {
  public OversizeMappingException(String message) {
    super(message);
  }
}
