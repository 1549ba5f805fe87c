// Stand-in for the Facebook Audience Network SDK, which no registry serves: only the members this app calls.
// Always the no-fill error, since this stand-in serves no ads.
package com.facebook.ads;

public final class AdError {

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    static AdError noFill() {
        return new AdError("No fill");
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
