package com.symelia.search;

/**
 * The index works synchronously and needs nothing of it.
 */
public interface ProcessingContext {
}
