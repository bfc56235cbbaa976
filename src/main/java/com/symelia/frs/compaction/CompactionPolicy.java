/*
 * Declares a yes-or-no compaction check plus start, per-entry and stop notifications.
 */
package com.symelia.frs.compaction;

import com.symelia.frs.object.ObjectManagerEntry;

public interface CompactionPolicy {

  boolean shouldCompact();

  void startedCompacting();

  boolean compacted(ObjectManagerEntry<?, ?, ?> entry);

  void stoppedCompacting();

}
