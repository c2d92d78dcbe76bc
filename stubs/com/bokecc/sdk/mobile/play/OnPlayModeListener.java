// Stand-in for the player SDK's listener of the mode a prepared video plays in.
package com.bokecc.sdk.mobile.play;

public interface OnPlayModeListener {
    void onPlayMode(MediaMode mediaMode);
}
