// Stand-in for the cluster toolkit: its feature types.
package org.quarorio.toolkit;

public enum ToolkitFeatureType { NONSTOP }
