/*
 * Empty ProcessingContext; the index manager takes contexts but never reads them.
 */
package com.symelia.search;

public class NullProcessingContext implements ProcessingContext {
}
