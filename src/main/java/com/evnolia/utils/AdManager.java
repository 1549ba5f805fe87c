package com.evnolia.utils;

import android.content.Context;

import app.music.listener.AdInitCallback;

import com.google.android.gms.ads.MobileAds;

/** Starts the ad network's SDK; the callback follows once it is ready. */
public class AdManager {

    private final Context context;
    private final AdInitCallback callback;

    public AdManager(Context context, AdInitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadAds() {
        MobileAds.initialize(context, status -> callback.onDone());
    }
}
