// Stand-in for the off-heap store: makes instances.
package com.symelia.offheapstore.util;

public interface Factory<T> {
  T newInstance();
}
