/*
 * Generic marker interface over three type parameters, declaring no methods.
 */
package com.symelia.frs.object;

public interface ObjectManagerEntry<I, K, V> {
}
