/*
 * Shows the signed-in user's favourite songs fetched from the server one page at a time, adds each
 * further page as the list scrolls to its end, and shows empty or error panels and native ads.
 * loadSongs sends a "get_favourite_post" request for the current page through PlaylistLoadTask.
 * Its onEnd appends the results, advances the page and calls showSongs, which builds the adapter
 * on the first load and only refreshes it afterwards. The endless scroll listener sets loading and
 * reloading before each further load, and endReached and loading gate new loads. When the playback
 * queue came from this screen, each later page is copied into it and a sticky PagerChangedEvent is
 * posted.
 */
package app.music.fragment;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ItemClickListener;
import app.listeners.PlaylistLoadListener;
import app.listeners.SongClickListener;
import com.app.item.PlayStateEvent;
import com.app.item.PagerChangedEvent;
import app.models.Song;
import app.adapters.SongAdapter;
import app.tasks.PlaylistLoadTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.PlayerService;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouriteFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private RecyclerView recyclerView;
    private String emptyMessage;

    private ArrayList<Song> songs;
    private SongAdapter adapter;

    /**
     * The next server page to ask for, starting at 1. It advances only after a non-empty page, so
     * an error or an empty page repeats the same page on retry.
     */
    private int page = 1;
    /**
     * endReached stops paging after an empty page. loading blocks overlapping scroll loads.
     * reloading becomes true after a view's first scroll load, and from then on showSongs only
     * refreshes the adapter.
     */
    private Boolean endReached = false, reloading = false, loading = false;

    /**
     * Used for the network check, request building, the error dialog and play clicks.
     */
    private ApiHelper api;

    /**
     * Kept as a field so the listener can hand the manager to the adapter once its ads arrive.
     */
    private NativeAdsManager adsManager;
    private SearchView searchView;
    /**
     * Marks AppState.currentListKey when the playback queue is taken from this list.
     */
    private String listKey = "fav";
    
    private void loadSongs() {

        // Without a network connection no request is sent. loading is cleared so a later scroll
        // can try again, and the no-internet panel is shown when the list is empty.
        if (api.isNetworkAvailable()) {

            // Sends a "get_favourite_post" request for the current page with type "song" and the
            // signed-in user's id; all other fields are blank. AppState.user must be set before
            // this runs.
            new PlaylistLoadTask(new PlaylistLoadListener() {
                @Override
                public void onEnd(String result, String msg, String reqCode, ArrayList<Song> resSongs) {

                    // A response that arrives after the fragment has lost its activity touches no
                    // views or state.
                    if (getActivity() != null) {

                        // Any result other than "1" shows the server-error panel. Inside a "1"
                        // result, msg "-1" shows the unauthorized dialog, adds nothing and leaves
                        // page unchanged.
                        if (result.equals("1")) {

                            if (msg.equals("-1")) {

                                api.showErrorDialog(getString(R.string.error_unauth_access), reqCode);
                            } else {

                                if(resSongs.size()!=0){
                                    songs.addAll(resSongs);
                                    // Syncs only on scroll loads and only while the queue came
                                    // from this screen, so playback sees the newly added page.
                                    // Posting the event sticky keeps it for a subscriber that
                                    // registers later.
                                    if (reloading && AppState.currentListKey.equals(listKey)) {
                                        AppState.songList.clear();
                                        AppState.songList.addAll(songs);
                                        try {
                                            AppEventHub.getBus().postSticky(new PagerChangedEvent());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // For example, the first load fetches page 1 and leaves page
                                    // at 2, so the first scroll load asks for page 2.
                                    page++;
                                    showSongs();

                                }else {

                                    // An empty page stops further scroll loads. updateEmptyView
                                    // shows the list again when earlier pages had songs, so the
                                    // no-songs panel appears only when nothing was loaded at all.
                                    endReached = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }
                        } else {

                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Every response handled with the activity present hides the progress bar
                        // and frees loading for the next scroll.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {

                    // The spinner appears only while the list is still empty; later pages load
                    // without hiding the list.
                    if (songs.size() == 0) {

                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },api.buildRequest("get_favourite_post",page,
                    "", "", "",
                    "song", "", "",
                    "", "", "", "",
                    "", "", "",
                    AppState.user.getId(), "", null)).execute();
        } else {

            loading = false;
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    private void loadAds() {

        // Ads are requested only when native ads are on and the list holds at least 10 songs.
        // loadAds is called only when the first adapter is built, so a first page with fewer than
        // 10 songs gets no ads.
        if (AppState.isNativeAd) {

            if (songs.size() >= 10) {

                if (AppState.adNetwork.equals("admob")) {

                    // When adNetwork is "admob", up to 5 ads are requested and each one is passed
                    // to the adapter as it loads. A failure there is printed and does not stop the
                    // list.
                    AdLoader.Builder builder = new AdLoader.Builder(requireContext(), AppState.nativeAdId);

                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                            try {

                                adapter.addNativeAd(unifiedNativeAd);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    AdLoader adLoader = builder.build();
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                } else {

                    // Any other network goes through NativeAdsManager for 5 ads. The manager
                    // reaches the adapter only after onAdsLoaded, and errors are ignored.
                    adsManager = new NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                    adsManager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            adapter.setNativeAdsManager(adsManager);
                        }

                        @Override
                        public void onAdError(AdError adError) {
                        }
                    });
                    adsManager.loadAds();
                }
            }
        }
    }

    private void showSongs() {

        // reloading is still false for the initial load and any retry before the first scroll
        // load, so a new adapter is built. After a scroll load the existing adapter is only told
        // its data changed.
        if (!reloading) {
            adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {

                @Override
                public void onClick(int pos) {
                    AppState.isOnline = true;
                    // Only the key is compared here. Once the queue is "fav", later taps keep it
                    // and move only the position, and new pages reach it through the sync in
                    // loadSongs.
                    if (!AppState.currentListKey.equals(listKey)) {
                        AppState.songList.clear();
                        AppState.songList.addAll(songs);
                        AppState.currentListKey = listKey;
                        AppState.isNewAdded = true;
                    }

                    AppState.playPosition = pos;
                    api.performItemClick(pos, "");
                }

                @Override
                public void onListChanged() {

                }
            }, "online", (BaseActivity) getActivity());

            recyclerView.setAdapter(adapter);
            updateEmptyView();
            loadAds();
        } else {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppEventHub.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventHub.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The adapter is null until the first non-empty page, and the try absorbs that case. The
     * sticky event is then removed, so it is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(PlayStateEvent event) {

        try {
            adapter.notifyDataSetChanged();
        }catch (Exception e){

            e.printStackTrace();
        }
        AppEventHub.getBus().removeStickyEvent(event);
    }

    public void updateEmptyView() {

        if (songs.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = null;
            // The panel layout is chosen by comparing emptyMessage with the three error strings
            // set in loadSongs.
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyTv = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyTv.setText(emptyMessage);

            // Retry clears endReached and loads again from the current page, which an error or an
            // empty page never advanced.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    endReached = false;
                    loadSongs();
                }
            });

            // The downloads button opens DownloadActivity, where locally stored songs can be
            // played without a connection.
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent downloads = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(downloads);
                }
            });

            emptyLayout.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first leaves only this fragment's search item in the menu.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            if (adapter!=null) {
                // Only filters while the search field is expanded; collapsed changes are ignored.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }

            return true;
        }

    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // A new view also gets a new ApiHelper and a new list, so nothing from an earlier view
        // carries over.
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        api = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String data) {
                Intent ring = new Intent(getActivity(),PlayerService.class);
                ring.setAction("action.ACTION_PLAY");
                getActivity().startService(ring);
            }
        });

        songs = new ArrayList<>();
        // A view made again lists from the first page into a new adapter.
        page = 1;
        endReached = false;
        reloading = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the list scrolls only on its own rather than through
        // a parent.
        recyclerView.setNestedScrollingEnabled(false);

        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        // Loads the next page when the list is scrolled to its end
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached && !loading) {

                    // loading is set before the post, so repeated scroll callbacks skip until
                    // onEnd or the no-network branch clears it.
                    loading = true;
                    Handler handler = new Handler();
                    // A zero-delay post on the main-thread Handler runs the load after this scroll
                    // callback has returned.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Set before the load so the result only refreshes the existing
                            // adapter. It is also the signal for the queue sync in onEnd.
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with reloading false, so its result builds the adapter and may
        // request ads.
        loadSongs();

        return rootView;
    }
}
