// Stand-in for the cluster toolkit: the nonstop feature, holding the timeout registry.
package org.quarorio.toolkit.feature;

public class NonStopFeature {
  private final NonStopConfigurationRegistry registry = new NonStopConfigurationRegistry();

  public NonStopConfigurationRegistry getNonStopConfigurationRegistry() { return registry; }
}
