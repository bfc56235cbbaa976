// Stand-in for the cluster toolkit: named maps and the nonstop feature, in memory; the url only names the cluster.
package org.quarorio.toolkit;

import java.util.HashMap;
import java.util.Map;

import org.quarorio.toolkit.collections.ToolkitMap;
import org.quarorio.toolkit.feature.NonStopFeature;

public class Toolkit {
  private final String url;
  private final Map<String, ToolkitMap<?, ?>> maps = new HashMap<String, ToolkitMap<?, ?>>();
  private final NonStopFeature nonStop = new NonStopFeature();

  public Toolkit(String url) { this.url = url; }

  public String getUrl() { return url; }
  public Object getFeature(ToolkitFeatureType type) { return nonStop; }

  @SuppressWarnings("unchecked")
  public synchronized <K, V> ToolkitMap<K, V> getMap(String name, Class<K> keyClass, Class<V> valueClass) {
    ToolkitMap<K, V> map = (ToolkitMap<K, V>) maps.get(name);
    if (map == null || map.isDestroyed()) {
      map = new ToolkitMap<K, V>(name);
      maps.put(name, map);
    }
    return map;
  }
}
