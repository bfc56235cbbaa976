/*
 * Recursively deletes everything inside a directory, children before their parent, keeping the
 * directory itself.
 */
package com.symelia.search;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Util {
  public static void cleanDirectory(File dir) throws IOException {
    for (File f : dir.listFiles()) {
      if (f.isDirectory()) {
        cleanDirectory(f);
      }
      Files.delete(f.toPath());
    }
  }
}
