// Stand-in for an Audience Network error: code and message of a failed load.
package com.facebook.ads;

public class AdError {
    /** Reported by the stand-in for a load without a placement id. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
