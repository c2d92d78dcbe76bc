// Stand-in for the player SDK's play modes.
package com.bokecc.sdk.mobile.play;

public enum MediaMode {
    AUDIO, VIDEOAUDIO
}
