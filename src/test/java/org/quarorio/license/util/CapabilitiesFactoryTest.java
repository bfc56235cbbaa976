/*
 * Checks the static capability and edition lookups: an FX capability set covers all of EX's for
 * one product, editions come back in the listed order, and unknown pairs give empty results
 * instead of null or an exception.
 */
package org.quarorio.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CapabilitiesFactoryTest {

  @Test
  public void givesCapabilitiesAndEditions() {
    assertTrue(CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "FX")
        .containsAll(CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "EX")));
    assertEquals(Arrays.asList("EX", "FX"), CapabilitiesFactory.getAvailableEditionsForProduct("Enterprise Suite"));
    assertEquals(Arrays.asList("DX", "EX", "FX"), CapabilitiesFactory.getAvailableEditionsForProduct("Sessions"));
  }

  @Test
  public void unknownPairsGiveNothing() {
    // DX is an edition of Sessions but not of Enterprise Suite, so this pair counts as unknown.
    assertTrue(CapabilitiesFactory.getCapabilitiesFor("Enterprise Suite", "DX").isEmpty());
    assertTrue(CapabilitiesFactory.getAvailableEditionsForProduct("Unknown").isEmpty());
  }
}
