/*
 * Asks the server for app details and copies them into AppState's static fields, then reports the
 * outcome to a callback. The constructor builds an "app_details" request and passes the callback's
 * onStart as the start hook. read fills AppState from the reply, and onPostExecute hands the
 * status, code and message to onEnd.
 */
package app.music.asynctask;

import android.content.Context;

import app.music.listener.VersionCheckCallback;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;
import com.evnolia.utils.AppState;

import org.json.JSONObject;

/** The app details of the server: the current version, an update flag and message, downloads and ads. */
public class VersionCheckTask extends ApiTask {

    private final VersionCheckCallback listener;

    public VersionCheckTask(Context context, VersionCheckCallback listener) {
        super(new ApiHelper(context).buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null),
                listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
        AppState.appVersion = reply.optString("version_code");
        AppState.isUpdate = reply.optBoolean("update");
        AppState.updateMessage = reply.optString("update_message");
        // A reply without "download_enabled" leaves downloads on, and one without "ad_network"
        // selects "admob", which FavouriteFragment uses to pick the AdMob loader.
        AppState.isDownloadEnabled = reply.optBoolean("download_enabled", true);
        AppState.adNetwork = reply.optString("ad_network", "admob");
        AppState.isNativeAd = reply.optBoolean("native_ad");
        AppState.nativeAdId = reply.optString("native_ad_id");
        AppState.bannerAdId = reply.optString("banner_ad_id");
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message);
    }
}
