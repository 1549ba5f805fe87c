/*
 * Shows the songs of one server playlist, passed in the launching intent, as a paged list under a
 * collapsing header with the playlist image and song count. loadSongs runs a PlaylistLoadTask for
 * the current page; its onEnd appends the results to the songs list, advances page and rebuilds
 * the adapter, while an empty page or an error switches to an inflated empty view with a retry
 * button. Scrolling near the end adds a null loading row and calls loadSongs again, guarded by
 * isLoading and noMoreSongs. Tapping a song copies this list into AppState.songList under
 * playlistKey, and later pages refresh that shared list while the key is still current.
 */
package com.evnolia.ringtone22;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.PlaylistLoadTask;
import app.listeners.PlaylistLoadListener;
import com.app.item.PlayStateEvent;
import com.app.item.PagerChangedEvent;
import app.models.Playlist2;
import app.models.Song;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.evnolia.utils.AppState;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {

    Toolbar toolbar2;
    RecyclerView recyclerView;
    app.adapters.SongAdapter songAdapter;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    ApiHelper playlistHelper;
    String emptyMessage;
    Playlist2 playlistItem;
    ImageView collapseImage,collapseImage2;
    /**
     * Prefix that onCreate extends with the playlist's key; for a key "abc" it becomes
     * "serverplayabc". It is compared with AppState.currentListKey to tell whether the shared
     * queue holds this playlist.
     */
    String playlistKey = "serverplay";
    /**
     * Backing list of the adapter; while a page loads it can end with a null entry.
     */
    ArrayList<Song> songs;
    TextView songCountText;
    /**
     * Next page number sent to the server; starts at 1 and only grows after a non-empty page
     * arrives.
     */
    int page = 1;
    /**
     * Once a scroll-triggered load sets loadingMore, nothing here sets it back, so on every later
     * load onStart and the offline branch drop the last entry as the loading row.
     */
    Boolean noMoreSongs = false, loadingMore = false, isLoading = false;
    SearchView searchView;

    private NativeAdsManager nativeAdsManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded sliding panel, then closes an open description dialog,
        // and leaves the screen only when neither applies; slidingPanel and descDialog are
        // inherited from BaseActivity.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (descDialog != null && descDialog.isShowing())
            descDialog.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // Inflates this screen into the base activity's content frame, so the drawer and sliding
        // panel of BaseActivity stay around it.
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getIntent().getStringExtra("type");
        // The "item" extra is required: without it playlistItem is null and getKey on the next
        // line throws.
        playlistItem = (Playlist2) getIntent().getSerializableExtra("item");
        playlistKey = playlistKey + playlistItem.getKey();

        // The listener given here starts PlayerService with the play action; the index and key it
        // receives are not used.
        playlistHelper = new ApiHelper(this, new app.listeners.ItemClickListener() {
            @Override
            public void onClick(int i, String itemKey) {
                Intent intent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playlistHelper.setStatusColor(getWindow());
        // The base toolbar is hidden and toolbar2 from this layout becomes the action bar, whose
        // up button is handled in onOptionsItemSelected.
        toolbar.setVisibility(View.GONE);

        toolbar2 = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();

        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_playlist);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_playlist);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The page argument EndlessScrollListener passes is ignored; the request uses the page
        // field, which only onEnd advances.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // isLoading keeps scroll events from starting a second request while one is
                // running, and noMoreSongs stops paging once a page comes back empty. Both are
                // cleared or set in onEnd; isLoading also when no request can start.
                if (!noMoreSongs && !isLoading) {
                    isLoading = true;
                    // null entry acts as the loading row at the end of the list
                    songs.add(null);
                    songAdapter.notifyItemInserted(songs.size() - 1);

                    // A zero delay still posts loadSongs to a later pass of the main looper,
                    // outside the current scroll callback and after the loading row insertion has
                    // been dispatched.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        // First page; songs is empty here, so onStart shows the progress bar in place of the list.
        loadSongs();

        collapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        songCountText = (TextView) findViewById(R.id.tv_playlist_no_song);

        Picasso.get()
                .load(playlistItem.getImage())
                .into(collapseImage);

        Picasso.get()
                .load(playlistItem.getImage())
                .into(collapseImage2);

        // Fade the header views while the app bar collapses
        AppBarLayout appbar = (AppBarLayout)findViewById(R.id.mainappbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the total scroll range; at offset -150
                // of a 300 range the alpha is 1 - 0.5 = 0.5, and fully collapsed it is 0.
                songCountText.setAlpha(1.0f - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));

                collapseImage.setAlpha(1.0f - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1.0f - Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
        // Collapsible action view: the search field opens from its icon and collapses back into
        // it.
        MenuItemCompat.setShowAsAction(myActionMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    private void loadSongs() {

        if (playlistHelper.isNetworkAvailable()) {

            // The request asks for "playlist_songs" at the current page, with the playlist id and
            // the user id filled and the other slots blank; AppState.user must be set before this
            // runs.
            PlaylistLoadTask loadTask = new PlaylistLoadTask(new PlaylistLoadListener() {
                @Override
                public void onEnd(String responseStatus, String errorCode, String errorMsg, ArrayList<Song> songs2) {

                    // With status "1", error codes "-1" and "-2" show the unauthorized dialog with
                    // the server's message, a non-empty list is appended, and an empty list ends
                    // paging.
                    if (responseStatus.equals("1")) {

                        if (errorCode.equals("-1") || errorCode.equals("-2"))
                            playlistHelper.showErrorDialog(getString(R.string.error_unauth_access), errorMsg);
                        else if (songs2.size() != 0) {

                            songs.addAll(songs2);

                            // During paging, if the shared queue is this playlist,
                            // AppState.songList is replaced with the full list and a sticky
                            // PagerChangedEvent is posted; a failure to post is only printed.
                            if (loadingMore) {

                                if (AppState.currentListKey.equals(playlistKey)) {
                                    AppState.songList.clear();
                                    AppState.songList.addAll(songs);

                                    try {
                                        AppEventHub.getBus().postSticky(new PagerChangedEvent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // After a page of, say, 20 songs, the next request asks for page 2.
                            page += 1;
                            // A new adapter is built for each page instead of notifying the old
                            // one, which also refreshes the empty view and requests ads again.
                            setupAdapter();

                        } else {

                            // An empty page stops further scroll loads; when songs already holds
                            // entries, updateEmptyView keeps the list visible and only updates the
                            // count.
                            noMoreSongs = true;
                            emptyMessage = getString(R.string.err_no_songs_found);
                            updateEmptyView();
                        }

                    } else {

                        // Without status "1", code "-2" shows the server message in a dialog and
                        // any other code shows the server error view.
                        if (errorCode.equals("-2")) {
                            playlistHelper.showMessageDialog(errorMsg);
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                    }

                    // Runs on every outcome, so the spinner never stays up and scrolling can start
                    // a new load.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }

                @Override
                public void onStart() {

                    // Drops the null loading row added by onLoadMore; after removal the size
                    // equals the removed index, e.g. 21 entries become 20 and position 20 is
                    // notified.
                    if (loadingMore) {
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }

                    // On the first load or a retry from the empty view, the spinner replaces both
                    // the list and the empty view.
                    if (songs.size() == 0) {
                        songs.clear();

                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, playlistHelper.buildRequest("playlist_songs", page, "", "", "", "", "", "", "", playlistItem.getId(), "", "", "", "", "", AppState.user.getId(), "", null));

            loadTask.execute();

        } else {
            // No request starts, so the loading row of a later page goes and paging may start again.
            if (loadingMore) {
                // The last entry is the null loading row only when onLoadMore added it for this
                // call.
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
            }
            isLoading = false;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    private void setupAdapter() {

        // Adapter is built in "online" mode over the same songs list, so filtering and ads act on
        // this activity's data.
        songAdapter = new app.adapters.SongAdapter(this, songs, new app.listeners.SongClickListener() {
            @Override
            public void onClick(int i) {

                // Playback is marked online, and the shared queue is replaced only when it does
                // not already hold this playlist, setting isNewAdded; the tapped position always
                // becomes AppState.playPosition.
                AppState.isOnline = true;

                if (!AppState.currentListKey.equals(playlistKey)) {
                    AppState.songList.clear();
                    AppState.songList.addAll(songs);
                    AppState.currentListKey = playlistKey;
                    AppState.isNewAdded = true;
                }

                AppState.playPosition = i;
                playlistHelper.performItemClick(i, "");
            }

            @Override
            public void onListChanged() {
            }
        }, "online", this);

        recyclerView.setAdapter(songAdapter);

        updateEmptyView();

        loadNativeAds();
    }

    /**
     * Sticky subscriber on the main thread; the event is removed after handling so it is not
     * delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(PlayStateEvent eChange) {

        songAdapter.notifyDataSetChanged();
        AppEventHub.getBus().removeStickyEvent(eChange);
    }

    private void loadNativeAds() {

        // Ads are requested only when enabled and the list has at least 10 songs; as setupAdapter
        // calls this after every page, each page requests a new batch.
        if (AppState.isNativeAd && songs.size() >= 10) {

            if (AppState.adNetwork.equals("admob")) {

                // With "admob", up to five ads are loaded and each one is handed to the adapter as
                // it arrives; any other network value uses NativeAdsManager for five ads and hands
                // the manager to the adapter once they load.
                AdLoader.Builder builder = new AdLoader.Builder(this, AppState.nativeAdId);

                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                        try {
                            songAdapter.addNativeAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdLoader adLoader = builder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {

                nativeAdsManager = new NativeAdsManager(this, AppState.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        songAdapter.setNativeAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * Submit returns false so SearchView handles it by default; each text change filters the
     * adapter, but only while the search field is expanded and an adapter exists.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    /**
     * The count text includes every entry in songs. With no songs, the empty layout is chosen by
     * comparing emptyMessage with the three error strings.
     */
    public void updateEmptyView() {

        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Cleared first so repeated calls do not stack several empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View emptyView = null;
            if (emptyMessage.equals(getString(R.string.err_no_songs_found)))
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (emptyMessage.equals(getString(R.string.err_internet_not_conn)))
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (emptyMessage.equals(getString(R.string.err_server)))
                emptyView = inflater.inflate(R.layout.layout_err_server, null);

            TextView msgTextView = emptyView.findViewById(R.id.tv_empty_msg);
            msgTextView.setText(emptyMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry clears noMoreSongs and reloads the same page number, since page only
                    // advances on success.
                    noMoreSongs = false;
                    loadSongs();
                }
            });

            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens DownloadActivity so saved songs can be used without a server response.
                    Intent welcomeIntent = new Intent(SongByServerPlaylistActivity.this, DownloadActivity.class);
                    startActivity(welcomeIntent);
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts like back, so an expanded panel or open dialog is closed before the
        // screen is left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
