/*
 * Wraps one Context for the screens: buildRequest packs a call's values, in FIELDS order, into a
 * POST to the server address; post runs it synchronously and parses the JSON reply; the to*
 * converters turn reply objects into models. The other methods show dialogs and toasts on that
 * context, read the dark theme preference, turn player positions into percentages and times, and
 * send songs to local playlists or Fetch downloads. Sign-in state lives in AppState's static
 * fields, which signIn and the logout button write and loginChanged reports. showUpdateAlert casts
 * the context to Activity, so the helper must be built on one there.
 */
package com.evnolia.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.listeners.ItemClickListener;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Category;
import app.models.Playlist;
import app.models.Playlist2;
import app.models.Song;
import app.models.User;

import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The screens' helper: server requests and replies, dialogs, the player's times, ads, and the
 * song actions of the player panel.
 */
public class ApiHelper {

    /** The form fields of a request, in the order of buildRequest's parameters. */
    private static final String[] FIELDS = {"method_name", "page", "device_id", "item_id", "search_text", "type",
            "name", "email", "password", "playlist_id", "rate", "phone", "message", "p14", "p15", "user_id", "p17"};
    /**
     * One client for every helper and task, so all calls share its connection pool and threads;
     * the static post uses it without an instance.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /** The settings screen's preferences and its dark theme switch. */
    public static final String PREFS = "settings", DARK_MODE = "dark_mode";

    private final Context context;
    /**
     * Stays null unless the two-argument constructor ran; performItemClick needs that constructor.
     */
    private ItemClickListener listener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A POST of the 18 fields to the server address; a file, when given, makes it multipart. */
    public okhttp3.Request buildRequest(String method, int page, String deviceId, String itemId, String searchText,
                                       String type, String name, String email, String password, String playlistId,
                                       String rate, String phone, String message, String p14, String p15,
                                       String userId, String p17, File file) {
        // Index i here pairs with FIELDS[i]; page goes as decimal text, e.g. 2 becomes "2". A new
        // parameter needs its name at the same index in FIELDS.
        String[] values = {method, String.valueOf(page), deviceId, itemId, searchText, type, name, email, password,
                playlistId, rate, phone, message, p14, p15, userId, p17};
        RequestBody body;
        if (file == null) {
            FormBody.Builder form = new FormBody.Builder();
            // A null value is sent as "", so every field name is always in the body.
            for (int i = 0; i < FIELDS.length; i++) form.add(FIELDS[i], values[i] == null ? "" : values[i]);
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < FIELDS.length; i++) multipart.addFormDataPart(FIELDS[i], values[i] == null ? "" : values[i]);
            // The file goes under the part name "file" with its own file name and its raw bytes,
            // next to the same text fields as the plain form.
            multipart.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            body = multipart.build();
        }
        // Every call goes to the one server_url address; method_name tells the server which action
        // is wanted.
        return new okhttp3.Request.Builder().url(context.getString(R.string.server_url)).post(body).build();
    }

    /** Runs a request off the main thread: the reply, or null when the server did not answer JSON. */
    public static JSONObject post(okhttp3.Request request) {
        // execute blocks until the reply arrives, so this must run off the main thread;
        // try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            // A body that is not JSON throws JSONException and ends as null, the same as a network
            // failure, so callers handle a single "no answer" case.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> ArrayList<T> list(JSONArray array, Function<JSONObject, T> item) {
        ArrayList<T> items = new ArrayList<>();
        // A null array gives an empty list; an entry that is not an object reaches item as null.
        for (int i = 0; array != null && i < array.length(); i++) items.add(item.apply(array.optJSONObject(i)));
        return items;
    }

    public static Song toSong(JSONObject o) {
        // optString gives "" for a missing key; the two ratings fall back to "0" instead, and a
        // missing favourite is false.
        return new Song(o.optString("id"), o.optString("title"), o.optString("artist"), o.optString("description"),
                o.optString("url"), o.optString("image_small"), o.optString("image_big"), o.optString("average_rating", "0"),
                o.optString("total_rate"), o.optString("user_rating", "0"), o.optBoolean("favourite"));
    }

    public static Album toAlbum(JSONObject o) {
        return new Album(o.optString("id"), o.optString("name"), o.optString("image"), o.optString("image_thumb"), o.optString("artist"));
    }

    public static Artist toArtist(JSONObject o) {
        return new Artist(o.optString("id"), o.optString("name"), o.optString("image"), o.optString("image_thumb"));
    }

    public static Banner toBanner(JSONObject o) {
        return new Banner(o.optString("id"), o.optString("name"), o.optString("image"));
    }

    public static Category toCategory(JSONObject o) {
        return new Category(o.optString("id"), o.optString("name"), o.optString("image"));
    }

    public static Playlist2 toPlaylist(JSONObject o) {
        return new Playlist2(o.optString("id"), o.optString("name"), o.optString("image"));
    }

    public static User toUser(JSONObject o) {
        return new User(o.optString("id"), o.optString("name"), o.optString("email"), o.optString("phone"));
    }

    /** Hands a tap to the screen's listener. */
    public void performItemClick(int position, String type) {
        listener.onClick(position, type);
    }

    public void showErrorDialog(String title, String message) {
        // Both dialogs have a single OK button that only closes them.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Not cancelable, the alert leaves only the way to the store's page of the app. */
    public void showUpdateAlert(String message, boolean cancelable) {
        // With cancelable false, back and outside taps do not close it, so only the update button
        // leaves it.
        new AlertDialog.Builder(context).setTitle(R.string.update).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    // Opens the store page for this package name in whatever app handles the link.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    // The app closes, so it is not used past the alert; the next start checks again.
                    ((Activity) context).finish();
                })
                .show();
    }

    public void setStatusColor(Window window) {
        // Dark theme gives a black status bar, otherwise colorPrimaryDark.
        window.setStatusBarColor(ContextCompat.getColor(context, isDarkMode() ? R.color.black : R.color.colorPrimaryDark));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no network is up, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The dark theme switch of the settings screen. */
    public boolean isDarkMode() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(DARK_MODE, false);
    }

    /** The divider above the bottom bar shows only on the light theme. */
    public boolean shouldHideView() {
        return isDarkMode();
    }

    /** A banner of the ad network in the container; the returned view takes the caller's ad listener. */
    public AdView showBannerAd(LinearLayout container) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppState.bannerAdId);
        // Clearing first keeps one banner per container on repeated calls; the view is added
        // before loading, so the ad shows as soon as it arrives.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Signed out, asks for email and password and signs in; signed in, asks and signs out. */
    public void clickLogin() {
        if (AppState.isLoggedIn) {
            new AlertDialog.Builder(context).setMessage(R.string.sure_logout).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.logout, (dialog, which) -> {
                        // Reset to an empty User rather than null, keeping AppState.user always
                        // usable, with id "".
                        AppState.user = new User("", "", "", "");
                        AppState.isLoggedIn = false;
                        loginChanged();
                    }).show();
            return;
        }
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText email = new EditText(context);
        email.setHint(R.string.email);
        EditText password = new EditText(context);
        password.setHint(R.string.password);
        // The password variation masks the typed characters.
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(email);
        form.addView(password);
        // The email is trimmed but the password is not, so spaces in a password are kept.
        new AlertDialog.Builder(context).setTitle(R.string.login).setView(form).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login, (dialog, which) -> signIn(email.getText().toString().trim(), password.getText().toString()))
                .show();
    }

    private void signIn(String email, String password) {
        // Only method, email and password are filled; every other field goes as "".
        okhttp3.Request request = buildRequest("login", 0, "", "", "", "", "", email, password, "", "", "", "", "", "", "", "", null);
        // The post runs in doInBackground on a worker thread; onPostExecute runs on the main
        // thread, where the toasts and AppState writes happen.
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                return post(request);
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                // A null reply means no answer or a reply that was not JSON.
                if (reply == null) {
                    Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
                } else if (reply.optString("status").equals("1")) {
                    // Status "1" means success; the signed-in user is read from the reply's "user"
                    // object.
                    AppState.user = toUser(reply.optJSONObject("user"));
                    AppState.isLoggedIn = true;
                    loginChanged();
                } else {
                    // Any other status shows the server's own message.
                    Toast.makeText(context, reply.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void loginChanged() {
        Toast.makeText(context, AppState.isLoggedIn ? R.string.login_done : R.string.logout_done, Toast.LENGTH_SHORT).show();
        // Only MainActivity has a login menu to refresh; other screens get just the toast.
        if (context instanceof MainActivity) ((MainActivity) context).updateLoginMenu();
    }

    public int getProgressPercentage(long positionMs, long durationMs) {
        // E.g. 45000 of 180000 ms gives 4500000 / 180000 = 25. A zero or negative duration gives 0
        // instead of dividing by zero.
        return durationMs <= 0 ? 0 : (int) (positionMs * 100 / durationMs);
    }

    /** "mm:ss", or "h:mm:ss" when the whole runs an hour or more. */
    public String milliSecondsToTimer(long ms, long durationMs) {
        // Negative positions count as 0, and leftover milliseconds are dropped. E.g. 125000 ms
        // gives 125 s, "02:05"; with a duration of an hour or more, 3725000 ms gives "1:02:05".
        long seconds = Math.max(ms, 0) / 1000;
        // The format follows the track's duration, not the position, so every time shown for one
        // track has the same width.
        if (durationMs >= 3600000) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public long getProgressToTimer(int progress, long durationMs) {
        // Reverses getProgressPercentage: progress 25 of 180000 ms gives 25 * 180000 / 100 =
        // 45000. The int is widened to long before multiplying.
        return progress * durationMs / 100;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public void animateHeartButton(View view) {
        // Grows to 130% around the view's centre in 150 ms, then one reversed repeat shrinks it
        // back, about 300 ms in all.
        ScaleAnimation beat = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        beat.setDuration(150);
        beat.setRepeatMode(ScaleAnimation.REVERSE);
        beat.setRepeatCount(1);
        view.startAnimation(beat);
    }

    /** Lists the playlists of the song's kind, and a new one, and adds the song to the chosen one. */
    public void openPlaylists(Song song, Boolean online) {
        DatabaseHelper database = new DatabaseHelper(context);
        // The list is read once, when the dialog opens, and the tapped index is mapped into this
        // same snapshot.
        ArrayList<Playlist> playlists = database.loadPlaylists(online);
        ArrayList<String> names = new ArrayList<>();
        names.add(context.getString(R.string.new_playlist));
        for (Playlist playlist : playlists) names.add(playlist.getName());
        new AlertDialog.Builder(context).setTitle(R.string.add_to_playlist)
                .setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names), (dialog, which) -> {
                    // Row 0 is the "new playlist" entry, so row n stands for playlists.get(n - 1).
                    if (which == 0) {
                        askPlaylistName(database, song, online);
                    } else {
                        addToPlaylist(database, playlists.get(which - 1), song);
                    }
                }).show();
    }

    private void askPlaylistName(DatabaseHelper database, Song song, Boolean online) {
        EditText name = new EditText(context);
        name.setHint(R.string.new_playlist);
        new AlertDialog.Builder(context).setTitle(R.string.new_playlist).setView(name).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    // An empty or all-space name is refused with a toast, and the song is not
                    // added.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(context, R.string.err_playlist_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<Playlist> playlists = database.addPlaylist(text, online);
                    // Takes the last entry of the list that addPlaylist returns as the playlist
                    // just made, so this relies on it returning the new one last.
                    addToPlaylist(database, playlists.get(playlists.size() - 1), song);
                }).show();
    }

    private void addToPlaylist(DatabaseHelper database, Playlist playlist, Song song) {
        boolean added = database.addToPlaylist(playlist.getId(), song);
        // A false result from the database picks the song_in_playlist message instead of
        // song_added.
        Toast.makeText(context, added ? R.string.song_added : R.string.song_in_playlist, Toast.LENGTH_SHORT).show();
    }

    /** Saves the song's file in the app's "temp" folder under its id and records it as downloaded. */
    public void download(Song song) {
        String url = song.getUrl();
        // The extension is kept only when the last dot comes after the last slash: ".../a/b.m4a"
        // gives ".m4a", while ".../stream" gives ".mp3".
        String extension = url.lastIndexOf('.') > url.lastIndexOf('/') ? url.substring(url.lastIndexOf('.')) : ".mp3";
        // The file is named after the song id, e.g. "42.m4a" under the temp folder, so downloading
        // the same song again targets the same path.
        File file = new File(context.getExternalFilesDir("") + File.separator + "temp", song.getId() + extension);
        // The instance is configured to run at most three downloads at once.
        Fetch fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(context).setDownloadConcurrentLimit(3).build());
        fetch.addListener(new FetchListener() {
            @Override
            public void onCompleted(Download download) {
                // The song is recorded as downloaded only after Fetch reports the file complete; a
                // failure only shows a toast.
                new DatabaseHelper(context).addDownload(song);
                Toast.makeText(context, R.string.download_done, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdded(Download download) {
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {
            }

            @Override
            public void onWaitingNetwork(Download download) {
            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            }

            @Override
            public void onPaused(Download download) {
            }

            @Override
            public void onCancelled(Download download) {
            }

            @Override
            public void onRemoved(Download download) {
            }

            @Override
            public void onDeleted(Download download) {
            }
        });
        // The enqueue callbacks are empty, so completion and errors are reported only through the
        // listener above.
        fetch.enqueue(new Request(url, file.getAbsolutePath()), result -> { }, error -> { });
    }

    public Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
