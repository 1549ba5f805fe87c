/*
 * Builds an AdMob banner view on the given context with the app's banner unit and requests one ad;
 * when loading fails, it logs the SDK's error message under the class name.
 */
package com.evnolia.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/** Asks AdMob for a banner of the app's unit once the app details named AdMob as its network. */
public class AdmobBannerLoader {

    private final Context context;

    public AdmobBannerLoader(Context context) {
        this.context = context;
    }

    public void load() {
        AdView banner = new AdView(context);
        banner.setAdSize(AdSize.BANNER);
        // The unit id comes from AppState's app details and is set before loadAd, because the ad
        // request needs a unit already on the view.
        banner.setAdUnitId(AppState.bannerAdId);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d("AdmobBannerLoader", error.getMessage());
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }
}
