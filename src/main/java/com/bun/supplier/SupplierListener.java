/*
 * Receives the support result together with the supplier that produced it.
 */
package com.bun.supplier;

/**
 * Told by a supplier that has started whether the device supports identifiers.
 */
public interface SupplierListener {

    void onSupport(boolean supported, InnerIdSupplier supplier);
}
