package com.evnolia.utils;

import android.app.Activity;
import android.content.Intent;

import com.evnolia.ringtone22.OfflineMusicActivity;

/** How the app starts: with the server, or on the device's own music when there is no network. */
public class StartupHelper {

    private final Activity activity;

    public StartupHelper(Activity activity) {
        this.activity = activity;
    }

    public void startOnline() {
        AppState.isOnline = true;
    }

    /** Plays files of the device from now on and opens the offline library. */
    public void startOffline() {
        AppState.isOnline = false;
        activity.startActivity(new Intent(activity, OfflineMusicActivity.class));
    }
}
