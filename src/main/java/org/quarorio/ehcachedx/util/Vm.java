package org.quarorio.ehcachedx.util;

import java.lang.management.ManagementFactory;

public final class Vm {
  private static final String MAX_DIRECT_MEMORY_FLAG = "-XX:MaxDirectMemorySize=";

  private Vm() {
  }

  /**
   * The JVM's direct memory limit: -XX:MaxDirectMemorySize (with an optional k, m, g or t suffix)
   * when given, else the maximum heap, which is the JVM's own default.
   */
  public static long maxDirectMemory() {
    for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
      if (arg.startsWith(MAX_DIRECT_MEMORY_FLAG)) {
        final String size = arg.substring(MAX_DIRECT_MEMORY_FLAG.length()).toLowerCase();
        final int unit = "kmgt".indexOf(size.charAt(size.length() - 1));
        if (unit < 0) {
          return Long.parseLong(size);
        }
        return Long.parseLong(size.substring(0, size.length() - 1)) << (10 * (unit + 1));
      }
    }
    return Runtime.getRuntime().maxMemory();
  }
}
