/*
 * Initializes the Audience Network SDK on each load call, then builds a 50 dp high banner for the
 * placement id in AppState.bannerAdId and starts loading it. A load error is only written to the
 * debug log under the tag NetworkBannerLoader.
 */
package com.evnolia.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

/** Asks the other ad network for a banner of the app's placement. */
public class NetworkBannerLoader {

    private final Context context;

    public NetworkBannerLoader(Context context) {
        this.context = context;
    }

    public void load() {
        // Initialization comes first so that the SDK is set up before the AdView is created and
        // loaded.
        AudienceNetworkAds.initialize(context);
        AdView banner = new AdView(context, AppState.bannerAdId, AdSize.BANNER_HEIGHT_50);
        banner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.d("NetworkBannerLoader", error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
        });
        banner.loadAd();
    }
}
