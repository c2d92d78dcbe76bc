/*
 * Tests IdSupplierImpl against identifiers set as the device.oaid and device.vaid system
 * properties, with the native idsupplier library loaded once for the class. The listener's two
 * arguments are added flat to told, so told reads supported, then supplier. Before start nothing
 * is reported, and start calls back with the supplier itself. shutDown turns both started and
 * supported back to false. A device with neither property is started but unsupported, and its OAID
 * and UDID come back empty.
 */
package com.bun.miitmdid.c.d;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdSupplierImplTest {

    static {
        System.loadLibrary("idsupplier");
    }

    private final IdSupplierImpl supplier = new IdSupplierImpl(RuntimeEnvironment.getApplication());
    private final List<Object> told = new ArrayList<>();

    /**
     * Clears both properties so that one test's identifiers cannot leak into the next.
     */
    @After
    public void clearDevice() {
        System.clearProperty("device.oaid");
        System.clearProperty("device.vaid");
    }

    private void start() {
        supplier.a((supported, s) -> told.addAll(List.of(supported, s)));
    }

    @Test
    public void startReadsTheDeviceAndShutDownStops() {
        System.setProperty("device.oaid", "o-1");
        System.setProperty("device.vaid", "v-1");
        assertEquals(List.of(false, "", false), List.of(supplier.a(), supplier.getOAID(), supplier.isSupported()));
        start();
        assertEquals(List.of(true, supplier), told);
        assertEquals(List.of(true, true), List.of(supplier.a(), supplier.isSupported()));
        assertEquals(List.of("o-1", "", "v-1"), List.of(supplier.getOAID(), supplier.getAAID(), supplier.getVAID()));
        supplier.shutDown();
        assertEquals(List.of(false, false), List.of(supplier.a(), supplier.isSupported()));
    }

    @Test
    public void aDeviceWithoutIdentifiersSupportsNone() {
        start();
        assertEquals(List.of(false, supplier), told);
        assertEquals(List.of(true, "", ""), List.of(supplier.a(), supplier.getOAID(), supplier.getUDID()));
    }
}
