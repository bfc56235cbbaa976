// Stand-in for the cluster toolkit: a named map; once destroyed its toolkit makes a new one.
package org.quarorio.toolkit.collections;

import java.util.concurrent.ConcurrentHashMap;

public class ToolkitMap<K, V> extends ConcurrentHashMap<K, V> {
  private final String name;
  private volatile boolean destroyed;

  public ToolkitMap(String name) { this.name = name; }

  public String getName() { return name; }
  public boolean isDestroyed() { return destroyed; }

  public void destroy() {
    destroyed = true;
    clear();
  }
}
