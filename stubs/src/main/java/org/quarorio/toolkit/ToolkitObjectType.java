// Stand-in for the cluster toolkit: its object types.
package org.quarorio.toolkit;

public enum ToolkitObjectType { CACHE, MAP }
