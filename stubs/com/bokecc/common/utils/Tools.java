// Stand-in for the player SDK's logging helper.
package com.bokecc.common.utils;

import android.util.Log;

public class Tools {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
