/*
 * Maps each product and edition pair to a capability array taken from LicenseConstants, keyed as
 * "product|edition" in a static map filled once when the class loads and only read after that.
 * getCapabilitiesFor builds that key and looks it up. getAvailableEditionsForProduct probes every
 * entry of LicenseConstants.EDITIONS through that same lookup and keeps the editions that return a
 * non-empty list.
 */
package org.quarorio.license.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quarorio.license.LicenseConstants;

/**
 * Factory class to obtain the list of capabilities associated with each product offering
 */
public class CapabilitiesFactory {

  /**
   * Keys must match the exact "product|edition" string that getCapabilitiesFor builds, so a pair
   * with no entry here yields an empty list.
   */
  private static final Map<String, String[]> map = new HashMap<String, String[]>();

  static {
    map.put("Quartz|DX", LicenseConstants.CAPABILITIES_QUARTZ_DX);
    map.put("Quartz|EX", LicenseConstants.CAPABILITIES_QUARTZ_EX);
    map.put("Quartz|FX", LicenseConstants.CAPABILITIES_QUARTZ_FX);
    map.put("Sessions|DX", LicenseConstants.CAPABILITIES_SESSIONS_DX);
    map.put("Sessions|EX", LicenseConstants.CAPABILITIES_SESSIONS_EX);
    map.put("Sessions|FX", LicenseConstants.CAPABILITIES_SESSIONS_FX);
    map.put("BigMemory Go|DX", LicenseConstants.CAPABILITIES_BIGMEMORYGO_DX);
    map.put("BigMemory Max|EX", LicenseConstants.CAPABILITIES_BIGMEMORYMAX_EX);
    map.put("BigMemory Max|FX", LicenseConstants.CAPABILITIES_BIGMEMORYMAX_FX);
    map.put("Enterprise Suite|EX", LicenseConstants.CAPABILITIES_ENTERPRISE_SUITE_EX);
    map.put("Enterprise Suite|FX", LicenseConstants.CAPABILITIES_ENTERPRISE_SUITE_FX);
    map.put("Terracotta Ehcache|EX", LicenseConstants.CAPABILITIES_TERRACOTTA_EHCACHE_EX);
    map.put("Terracotta Ehcache|FX", LicenseConstants.CAPABILITIES_TERRACOTTA_EHCACHE_FX);
  }

  /**
   * Retrieve the list of capabilities for the given product and edition, or an empty list if the
   * combination is unknown
   */
  public static List<String> getCapabilitiesFor(String product, String edition) {
    // For ("Quartz", "EX") the key is "Quartz|EX". A null argument becomes the text "null", which
    // matches no key.
    String[] capabilities = map.get(product + '|' + edition);
    // Arrays.asList gives a fixed-size list over the constant array, and the empty-list case
    // cannot be changed either, so callers cannot add or remove entries.
    return capabilities == null ? Collections.EMPTY_LIST : Arrays.asList(capabilities);
  }

  public static List<String> getAvailableEditionsForProduct(String product) {
    List<String> retVal = new ArrayList<String>();
    // Results keep the order of LicenseConstants.EDITIONS. "BigMemory Go" has only a DX entry, so
    // it yields at most one edition.
    for (String edition : LicenseConstants.EDITIONS) {
      if (getCapabilitiesFor(product, edition).size() != 0) {
        retVal.add(edition);
      }
    }

    // An unknown product gives an empty, modifiable list.
    return retVal;
  }
}
