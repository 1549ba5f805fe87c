// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
// Ad events; both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
