// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
// Always the no-fill error, since this stand-in serves no ads.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }

    public String getMessage() {
        return message;
    }
}
