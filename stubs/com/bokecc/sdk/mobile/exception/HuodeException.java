// Stand-in for the player SDK's error, carrying the code that the video service gave.
package com.bokecc.sdk.mobile.exception;

public class HuodeException extends Exception {

    private final int errorCode;

    public HuodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
