// Stand-in for the off-heap store library: a mapping found no room.
package com.symelia.offheapstore.exceptions;

public class OversizeMappingException extends RuntimeException {
  public OversizeMappingException(String message) {
    super(message);
  }
}
