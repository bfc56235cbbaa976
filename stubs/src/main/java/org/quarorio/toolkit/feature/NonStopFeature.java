// Stand-in for the cluster toolkit: the nonstop feature, its own timeout registry by "TYPE name" and "search TYPE name".
package org.quarorio.toolkit.feature;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.quarorio.toolkit.ToolkitObjectType;

public class NonStopFeature {
  private final Map<String, Long> timeouts = new ConcurrentSkipListMap<String, Long>();

  public NonStopFeature getNonStopConfigurationRegistry() { return this; }
  public void registerTimeout(long millis, String name, ToolkitObjectType type) { timeouts.put(type + " " + name, millis); }
  public void registerTimeoutForSearch(long millis, String name, ToolkitObjectType type) { timeouts.put("search " + type + " " + name, millis); }
  public Map<String, Long> getTimeouts() { return timeouts; }
}
