// Stand-in for the cluster toolkit.
package org.quarorio.toolkit;

public enum ToolkitFeatureType { NONSTOP }
