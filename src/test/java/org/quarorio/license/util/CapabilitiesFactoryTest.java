package org.quarorio.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CapabilitiesFactoryTest {

  @Test
  public void givesCapabilitiesAndEditions() {
    assertTrue(CapabilitiesFactory.getCapabilitiesFor("BigMemory Max", "FX")
        .containsAll(CapabilitiesFactory.getCapabilitiesFor("BigMemory Max", "EX")));
    assertEquals(Arrays.asList("EX", "FX"), CapabilitiesFactory.getAvailableEditionsForProduct("BigMemory Max"));
    assertEquals(Arrays.asList("DX"), CapabilitiesFactory.getAvailableEditionsForProduct("BigMemory Go"));
  }

  @Test
  public void unknownPairsGiveNothing() {
    assertTrue(CapabilitiesFactory.getCapabilitiesFor("BigMemory Go", "FX").isEmpty());
    assertTrue(CapabilitiesFactory.getAvailableEditionsForProduct("Unknown").isEmpty());
  }
}
