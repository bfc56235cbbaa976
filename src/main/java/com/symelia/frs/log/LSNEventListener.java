/*
 * Marker interface with no methods for implementers to provide.
 */
package com.symelia.frs.log;

public interface LSNEventListener {
}
