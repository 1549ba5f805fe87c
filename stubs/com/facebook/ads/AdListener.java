// Stand-in for the Facebook Audience Network SDK, which no registry serves: only the members this app calls.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
