/*
 * Lists songs whose files sit in the app's external "temp" folder and match a download record in
 * DatabaseHelper, and plays one on tap. onCreate fills BaseActivity's content frame and starts
 * LoadSongsTask once storage permission is held; otherwise the permission result starts it when
 * granted. The task clears the list and shows a spinner, fills downloadedSongs off the main
 * thread, then builds the SongAdapter and toggles the empty view. A tap copies the list into the
 * shared AppState queue and hands the position to ApiHelper, whose listener starts PlayerService
 * with the play action. The search view filters the adapter while expanded.
 */
package com.evnolia.ringtone22;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import app.adapters.SongAdapter;
import app.listeners.ItemClickListener;
import app.listeners.SongClickListener;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {
    /**
     * Filled only by loadDownloadedSongs on the task's background thread, and read by the adapter
     * only after onPostExecute builds it.
     */
    protected ArrayList<Song> downloadedSongs;
    private SearchView searchView;
    private RecyclerView songRecycler;
    private FrameLayout emptyContainer;
    private CircularProgressBar loadingBar;
    private DatabaseHelper songStore;
    private SongAdapter downloadAdapter;
    /**
     * Set in onCreate and shown by updateEmptyState when the list is empty.
     */
    private String emptyMessage = "";
    private ApiHelper playbackController;
    /**
     * Built at construction but only takes effect once onCreateOptionsMenu attaches it to the
     * search view.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The adapter is null until LoadSongsTask finishes, or for good if permission is
            // denied, so typing before then is ignored; filtering also applies only while the
            // search view is expanded.
            if (DownloadActivity.this.downloadAdapter != null && !DownloadActivity.this.searchView.isIconified()) {
                DownloadActivity.this.downloadAdapter.getFilter().filter(newText);
                DownloadActivity.this.downloadAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit to SearchView's default handling; results already
            // follow each text change.
            return false;
        }
    };
    /**
     * Stored in AppState.currentListKey so a later tap can tell whether the shared queue was
     * filled from this screen.
     */
    protected String sourceName = "download";
    /** Whether the listed songs are server songs (a playlist of them) or files on the device. */
    protected Boolean online = Boolean.FALSE;

    /**
     * Run once from onCreate when permission is already held, or from onRequestPermissionsResult
     * after a grant.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            DownloadActivity.this.loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Clearing on the main thread before the background load starts keeps a rerun from
            // adding the same songs twice.
            DownloadActivity.this.downloadedSongs.clear();
            DownloadActivity.this.emptyContainer.setVisibility(View.GONE);
            DownloadActivity.this.songRecycler.setVisibility(View.GONE);
            DownloadActivity.this.loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The adapter is created only here, after loading, so the list it receives is
                // already complete.
                DownloadActivity.this.setupAdapter();
                DownloadActivity.this.loadingBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The toolbar field and the content_frame view come from BaseActivity's layout, which
        // super.onCreate sets up first.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);
        this.toolbar.setTitle(getString(R.string.downloads));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        this.songStore = new DatabaseHelper(this);
        // The listener ignores position and type; any click it receives just starts PlayerService
        // with "action.ACTION_PLAY", and the song to play is read from AppState.
        this.playbackController = new ApiHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(DownloadActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                DownloadActivity.this.startService(intent);
            }
        });
        this.emptyMessage = getString(R.string.err_no_songs_found);
        this.downloadedSongs = new ArrayList<>();
        this.loadingBar = findViewById(R.id.pb_song_by_cat);
        this.emptyContainer = findViewById(R.id.fl_empty);
        this.songRecycler = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.songRecycler.setLayoutManager(linearLayoutManager);
        this.songRecycler.setItemAnimator(new DefaultItemAnimator());
        this.songRecycler.setHasFixedSize(true);
        // If the permission must still be requested, this returns FALSE and loading waits for
        // onRequestPermissionsResult.
        if (hasPhoneStatePermission()) {
            new LoadSongsTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item shows in the toolbar when there is room and collapses its action view
        // when closed.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        this.searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches hasPhoneStatePermission. An empty result array, as from a
        // cancelled request, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadSongsTask().execute();
            } else {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Boolean hasPhoneStatePermission() {
        // From Q on, read access is checked; below Q, write access is checked, and below M it is
        // granted at install, so TRUE is returned at once. Whenever a request is fired, FALSE is
        // returned and the result arrives later with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Boolean.TRUE;
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return Boolean.FALSE;
    }

    // Matches files in the temp folder against stored downloads by song id
    protected void loadDownloadedSongs() {
        // Any failure, such as getExternalFilesDir returning null when storage is unavailable, is
        // caught, which leaves the list as filled so far.
        try {
            ArrayList<Song> storedSongs = this.songStore.getDownloadedSongs();
            // Path is the app's external files directory plus "/temp"; listFiles returns null when
            // that folder is missing, which is treated as no downloads.
            File[] listFiles = new File(getExternalFilesDir("").getAbsolutePath() + File.separator + "temp").listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // Cost is files times records; e.g. 20 files and 50 records means up to 1,000
                    // name checks.
                    for (int i = 0; i < storedSongs.size(); i++) {
                        // A record matches only the file of its id and extension ("1.mp3"), not "12.mp3".
                        // The first stored song in list order wins, and each file adds at most one
                        // entry. The stored Song object itself gets the local path.
                        if (new File(file.getAbsolutePath()).getName().startsWith(storedSongs.get(i).getId() + ".")) {
                            Song song = storedSongs.get(i);
                            song.setFilePath(file.getAbsolutePath());
                            this.downloadedSongs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from onPostExecute; each run creates a fresh adapter over the same
     * downloadedSongs list.
     */
    private void setupAdapter() {
        this.downloadAdapter = new SongAdapter(this, this.downloadedSongs, new SongClickListener() {
            @Override
            public void onClick(int i) {
                // Any tap sets whether the queue holds server songs. The shared queue is replaced
                // unless it already holds this very list, and isNewAdded tells the player to reload it.
                AppState.isOnline = online;
                if (!AppState.currentListKey.equals(DownloadActivity.this.sourceName)
                        || !AppState.songList.equals(DownloadActivity.this.downloadedSongs)) {
                    AppState.songList.clear();
                    AppState.songList.addAll(DownloadActivity.this.downloadedSongs);
                    AppState.currentListKey = DownloadActivity.this.sourceName;
                    AppState.isNewAdded = Boolean.TRUE;
                }
                // Set on every tap, even when the queue is kept, so the player starts at the
                // tapped row.
                AppState.playPosition = i;
                DownloadActivity.this.playbackController.performItemClick(i, "");
            }
        }, "downloads", this);
        this.songRecycler.setAdapter(this.downloadAdapter);
        updateEmptyState();
    }

    /**
     * Public, and the adapter receives this activity, so it can be called again after the list
     * changes, as well as from setupAdapter.
     */
    public void updateEmptyState() {
        if (this.downloadedSongs.size() > 0) {
            this.songRecycler.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
            return;
        }
        this.songRecycler.setVisibility(View.GONE);
        this.emptyContainer.setVisibility(View.VISIBLE);
        // Removes any earlier no-data view so repeated calls show exactly one.
        this.emptyContainer.removeAllViews();
        // Inflated without a parent and then added by hand, after the container has been emptied.
        View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(this.emptyMessage);
        emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        // Both buttons are hidden here, so the empty view shows only the message.
        emptyView.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
        this.emptyContainer.addView(emptyView);
    }
}
