// Stand-in for the cache library: files in the disk store folder, made on first use.
package net.sf.ehcache;

import java.io.File;

public class DiskStorePathManager {
  private final File path;

  public DiskStorePathManager(String path) { this.path = new File(path); }

  public File getFile(String name) {
    path.mkdirs();
    return new File(path, name);
  }
}
