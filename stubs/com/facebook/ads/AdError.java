// Stand-in for the Facebook Audience Network SDK, which no registry serves: only the members this app calls.
// Always the no-fill error, since this stand-in serves no ads.
package com.facebook.ads;

public final class AdError {

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    static AdError noFill() {
        return new AdError(1001, "No fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
