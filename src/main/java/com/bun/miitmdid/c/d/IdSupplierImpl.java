/*
 * Implements InnerIdSupplier by holding an Android Context, a listener and three identifier
 * strings, with every supplier operation declared native so its body runs outside Java.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class IdSupplierImpl implements InnerIdSupplier {

    private Context context;

    /**
     * Starts false, and no Java method here assigns it; being private, only this class's native
     * methods can change it.
     */
    private boolean initialized = false;
    private SupplierListener listener;
    /**
     * The identifier fields start as empty strings, not null.
     */
    private String oaid = "";
    private String aaid = "";
    private String vaid = "";

    /**
     * Stores the context as given, without a null check.
     */
    public IdSupplierImpl(Context context) {
        this.context = context;
    }

    /**
     * Static native methods that take the instance as their first argument.
     */
    static native Context access$9900(IdSupplierImpl p0);

    static native String access$10000(IdSupplierImpl p0, String p1);

    static native void access$10600(IdSupplierImpl p0);

    @Override
    public native boolean isSupported();

    @Override
    public native void shutDown();

    @Override
    public native boolean a();

    @Override
    public native String getOAID();

    @Override
    public native String getAAID();

    @Override
    public native String getVAID();

    @Override
    public native void a(SupplierListener idSupplierListener);

    @Override
    public native String getUDID();

    private native void b();

}
