/*
 * Unchecked exception for a feature or size that the licence refuses.
 */
package org.quarorio.license;

public class LicenseException extends RuntimeException {
  public LicenseException(String message) {
    super(message);
  }
}
