/*
 * Marker interface passed along with index writes; it declares no methods.
 */
package com.symelia.search;

public interface ProcessingContext {
}
