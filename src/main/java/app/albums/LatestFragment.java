/*
 * Shows a paged list of songs from a server call, "latest" unless arguments made by list() choose
 * another method, item, search text or type. loadSongs sends one PlaylistLoadTask per page. Its
 * onEnd appends the page to songs and advances page, then either builds the adapter on the first
 * page or notifies it for pages the endless scroll listener requested. Errors and empty results go
 * to showEmptyState, whose retry button calls loadSongs again. A tap copies songs into the shared
 * AppState.songList under this list's key before songHelper is asked to play. Play-state events
 * from the event bus, received between onStart and onStop, redraw the rows.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.PlayerService;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.EndlessScrollListener;
import app.adapters.SongAdapter;
import app.tasks.PlaylistLoadTask;
import app.listeners.ItemClickListener;
import app.listeners.PlaylistLoadListener;
import app.listeners.SongClickListener;
import com.app.item.PlayStateEvent;
import com.app.item.PagerChangedEvent;
import app.models.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class LatestFragment extends Fragment {

    RecyclerView recyclerView;

    private ApiHelper songHelper;
    private ArrayList<Song> songs;
    /**
     * Key of this list in the shared play queue, compared with AppState.currentListKey; it is
     * "lat" unless list() passed a fifth value.
     */
    private String sortType = "lat";
    /** The server call, item, search text and type of the list; arguments made by list() set them. */
    private String method = "latest", itemId = "", searchText = "", type = "";
    /**
     * Next page to request, starting at 1. It rises only after a non-empty page arrives, so a
     * failed or empty request asks for the same page again.
     */
    private int page = 1;
    private SongAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;
    private SearchView searchView;
    /**
     * Kept in a field so that onAdsLoaded can hand the same manager to the adapter.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * noMoreData stops scroll loading after an empty page. refreshing turns true at the first
     * scroll load and is not set back in this class, which switches showSongs to notifying the
     * existing adapter. loading lets only one scroll load run at a time.
     */
    private Boolean noMoreData = false, refreshing = false, loading = false;

    public LatestFragment() {
        // Required empty public constructor
    }

    /** Arguments that make this a list of another server call; key tells the list apart in the play queue. */
    public static Bundle list(String method, String itemId, String searchText, String type, String key) {
        Bundle arguments = new Bundle();
        // onCreate reads the values back by index, 0 to 4, so this order must match there.
        arguments.putStringArray("list", new String[]{method, itemId, searchText, type, key});
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: method "latest", empty item, search text and type,
        // and key "lat".
        if (getArguments() != null && getArguments().getStringArray("list") != null) {
            String[] list = getArguments().getStringArray("list");
            method = list[0];
            itemId = list[1];
            searchText = list[2];
            type = list[3];
            sortType = list[4];
        }
    }

    /**
     * Requests the page held in the page field. With no network it sends nothing, clears loading
     * and shows the no-internet message, which appears only while songs is empty.
     */
    private void loadSongs() {
        if (songHelper.isNetworkAvailable()) {
            PlaylistLoadTask loadTask = new PlaylistLoadTask(new PlaylistLoadListener() {
                @Override
                public void onEnd(String success, String error, String count, ArrayList<Song> newSongs) {
                    // When getActivity() returns null the whole result is dropped, including the spinner and
                    // loading updates.
                    if(getActivity() != null) {
                        // When success is "1", error "-2" shows count in a message dialog and "-1"
                        // shows the unauthorized-access dialog with count; in both cases songs
                        // stays unchanged.
                        if (success.equals("1")) {
                            if (error.equals("-1") || error.equals("-2")) {
                                if (error.equals("-2") ) {
                                    songHelper.showMessageDialog(count);
                                }
                                else {
                                    songHelper.showErrorDialog(getString(R.string.error_unauth_access), count);
                                }
                            } else if (newSongs.size() != 0) {
                                songs.addAll(newSongs);
                                // When this list is the one now playing and a scroll page arrived,
                                // the play queue is replaced by the grown list. The
                                // PagerChangedEvent is posted sticky, so a subscriber that
                                // registers later still receives it.
                                if (refreshing && AppState.currentListKey.equals(sortType)) {
                                    AppState.songList.clear();
                                    AppState.songList.addAll(songs);
                                    try {
                                        AppEventHub.getBus().postSticky(new PagerChangedEvent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For example, after page 1 returns 20 songs, the next request
                                // asks for page 2.
                                page = page + 1;
                                showSongs();
                            }
                            else {
                                // An empty page ends paging until a retry. showEmptyState shows the
                                // message only while songs is empty, so after earlier pages the
                                // list stays on screen.
                                noMoreData = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                showEmptyState();
                            }
                        }
                        else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Every result that reaches onEnd with an activity hides the spinner and
                        // clears loading, which lets the scroll listener ask again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner shows only while songs is empty, so later pages load
                    // without hiding the list already shown.
                    if(songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, songHelper.buildRequest(method, page, "", itemId, searchText, type, "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null));
            loadTask.execute();
        }
        else{
            // Cleared here because onEnd never runs when no request is sent; otherwise scroll
            // loading would stay blocked.
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Runs only when native ads are on and the list holds at least 10 songs, so a first page of 8
     * loads no ads. It asks for 5 ads: an adNetwork of "admob" uses AdLoader, and any other value
     * uses NativeAdsManager. It is called only when showSongs builds a new adapter.
     */
    private void loadAds() {
        if(AppState.isNativeAd && songs.size() >= 10) {
            if (AppState.adNetwork.equals("admob")) {
                com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppState.nativeAdId).forNativeAd(
                        new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                                try {
                                    // Each loaded ad goes to the adapter one at a time; an
                                    // exception is printed and that ad is dropped.
                                    adapter.addNativeAd(ad);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).build();
                adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(),5);
            }
            else {
                nativeAdsManager = new NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.setNativeAdsManager(nativeAdsManager);
                    }
                    @Override
                    public void onAdError(AdError adError) { }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * On the first page it builds a new adapter over songs, binds it, updates the empty state and
     * loads ads. Once refreshing is set, songs has already grown in place, so notifying the
     * current adapter is enough.
     */
    private void showSongs() {
        if(!refreshing) {
            adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {
                @Override
                public void onClick(int position) {
                    AppState.isOnline = true;
                    // Tapping in a list other than the one now playing copies songs into the
                    // shared queue, records sortType as the current key and sets isNewAdded. A tap
                    // in the same list keeps the queue and only changes playPosition.
                    if (!AppState.currentListKey.equals(sortType)) {
                        AppState.songList.clear();
                        AppState.songList.addAll(songs);
                        AppState.currentListKey = sortType;
                        AppState.isNewAdded = true;
                    }
                    AppState.playPosition = position;
                    // songHelper was built with a callback that starts PlayerService, after the
                    // queue and position above are stored.
                    songHelper.performItemClick(position, "");
                }

                @Override
                public void onListChanged() { }
            }, "online", (BaseActivity)getActivity());
            recyclerView.setAdapter(adapter);
            showEmptyState();
            loadAds();
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    class Listener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering is skipped before the first page builds the adapter, and while
            // searchView.isIconified() is true.
            if(adapter != null) {
                // Filtering runs only while the search field is expanded.
                if(!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    /**
     * One instance, attached to each SearchView that onCreateOptionsMenu builds.
     */
    SearchView.OnQueryTextListener queryListener = new Listener();

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop. Sticky PlayStateEvents posted while stopped are
        // delivered when this registers again.
        AppEventHub.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventHub.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread and redraws the rows for a new play state. Before the first page
     * there is no adapter, and the try catches that call. The sticky event is then removed so it
     * is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(PlayStateEvent banner) {
        try {
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AppEventHub.getBus().removeStickyEvent(banner);
    }

    /**
     * Chooses the layout by comparing errorMessage with three resource strings: no songs, no
     * internet and server error. Retry clears noMoreData and calls loadSongs for the same page.
     */
    public void showEmptyState() {
        if(songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView)emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing noMoreData lets scroll loading resume once the retried page brings
                    // songs.
                    noMoreData = false;
                    loadSongs();
                }
            });
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Makes onCreateOptionsMenu run, and it adds the search field.
        setHasOptionsMenu(true);
        // The callback ignores position and id and only sends the play action to PlayerService.
        // The tap handler has already stored the queue and AppState.playPosition before this runs.
        songHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });
        // A new list for each view made; the adapter and the shared queue copy from it.
        songs = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_latest);
        recyclerView = view.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Turned off so the list does not take part in nested scrolling with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = view.findViewById(R.id.fl_empty);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int currentSize) {
                if(!noMoreData) {
                    if (!loading) {
                        // Set before posting, so further scroll callbacks skip until onEnd or the
                        // no-network branch clears it.
                        loading = true;
                        // A zero delay still defers loadSongs to a later main-loop message,
                        // outside the running scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });

        // The first page loads as soon as the view is made, whether or not it is visible.
        loadSongs();
        return view;
    }
}
