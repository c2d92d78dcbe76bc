/*
 * Contract of a device identifier source: start it with a(SupplierListener), read isSupported and
 * the four identifier getters, and end it with shutDown.
 */
package com.bun.supplier;

/**
 * Supplies the device's identifiers once started with {@link #a(SupplierListener)}.
 */
public interface InnerIdSupplier {

    boolean isSupported();

    void shutDown();

    /**
     * Whether the supplier has started.
     */
    boolean a();

    String getOAID();

    String getAAID();

    String getVAID();

    /**
     * Starts the supplier; the listener is told whether the device supports identifiers.
     */
    void a(SupplierListener listener);

    String getUDID();
}
