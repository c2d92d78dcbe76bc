// Stand-in for the player SDK's one-per-process initialization.
package com.bokecc.sdk.mobile.play;

import android.content.Context;

public class InitializeManager {

    private static InitializeManager instance;

    public static synchronized InitializeManager getInstance(Context context) {
        if (instance == null) {
            instance = new InitializeManager();
        }
        return instance;
    }

    /**
     * Empty in this stub, so no player SDK setup runs here.
     */
    public void initialize() {
    }
}
