// Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members this app calls.
// No native ad is ever delivered by this stand-in.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }
}
