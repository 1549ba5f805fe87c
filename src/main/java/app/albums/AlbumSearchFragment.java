/*
 * Shows album results for the current search query in a two-column grid and fetches further pages
 * as the user scrolls. The query is kept in the shared AppState.searchQuery. The first load in
 * onCreateView searches whatever that field already holds. Submitting from the menu's SearchView
 * replaces it and restarts at page 1. loadAlbums builds a paged request and runs it on an
 * AlbumSearchTask, whose callback appends each non-empty page. updateViews swaps the grid for an
 * error layout when nothing is loaded. The loading, noMoreAlbums and requests fields keep
 * scroll-driven fetches from overlapping and keep stale replies from being applied.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByCatActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.EndlessScrollListener;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter;
import app.tasks.AlbumSearchTask;
import app.listeners.AlbumSearchCallback;
import app.listeners.ItemClickListener;
import app.models.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumSearchFragment extends Fragment {

    /**
     * Next page to request. It starts at 1 and goes up by one only after a page with at least one
     * album arrives, so an empty or failed page is asked for again on retry.
     */
    private int pageNumber = 1;
    /**
     * loading blocks onLoadMore while a page fetch runs. noMoreAlbums is set once a page comes
     * back empty and stops further scroll loads. resetRequested is false for the first page of a
     * query, when showAlbums builds a new adapter, and true for later pages, which only notify the
     * existing adapter.
     */
    private Boolean loading = false, noMoreAlbums = false, resetRequested = false;
    /** Counts the requests made; a reply to any but the last one, such as an earlier query's, is dropped. */
    private int requests;
    private String errorMessage;
    private ArrayList<Album> albums;

    private FrameLayout emptyLayout;
    private RecyclerView albumList;
    private CircularProgressBar progressBar;
    private AlbumAdapter albumAdapter;

    private ApiHelper searchHelper;

    public AlbumSearchFragment() {

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView's default handling; a search runs only
            // on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // With no network, the current results and query stay as they are and only a toast is
            // shown.
            if (searchHelper.isNetworkAvailable()) {
                pageNumber = 1;
                resetRequested = false;
                noMoreAlbums = false;
                // Only spaces are encoded, as %20. The value is shared through AppState, so
                // SearchFragment and this fragment read the same query.
                AppState.searchQuery = query.replace(" ", "%20");
                // The list is cleared and the adapter notified before loading, so the old query's
                // albums vanish at once and onStart sees an empty list and shows the spinner.
                albums.clear();
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                loadAlbums();

            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True tells SearchView the submit was handled, including when offline.
            return true;
        }
    };

    /**
     * Fetches page pageNumber of album results for AppState.searchQuery. pageNumber is read when
     * the request is built, so it must already hold the wanted page. With no network, it clears
     * loading and shows the no-internet layout, but only if no albums are loaded.
     */
    private void loadAlbums() {
        if (searchHelper.isNetworkAvailable()) {

            // Each call takes a new number, and the callback compares it with requests. For
            // example, if a new query is submitted while page 2 is pending as request 2, the reply
            // to request 2 is ignored once request 3 exists.
            final int request = ++requests;
            AlbumSearchTask albumSearchTask = new AlbumSearchTask(new AlbumSearchCallback() {
                @Override
                public void onEnd(String responseCode, String response, String authorization,
                              ArrayList<Album> albumArrayList) {
                    if (request != requests) return;
                    if (getActivity() != null) {

                        // A response code of "1" means the server answered. A response of "-1"
                        // then leads to the unauthorized-access dialog, which is given the
                        // authorization value.
                        if (responseCode.equals("1")) {
                            if (response.equals("-1")) {
                                searchHelper.showErrorDialog(getString(R.string.error_unauth_access), authorization);
                            } else {
                                // An empty page marks the end: noMoreAlbums stops onLoadMore.
                                // updateViews shows the no-albums layout only when nothing was
                                // loaded before; after earlier pages the grid stays.
                                if (albumArrayList.size() != 0) {
                                    pageNumber++;
                                    albums.addAll(albumArrayList);
                                    showAlbums();
                                } else {
                                    noMoreAlbums = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // On the first page of a query no adapter exists yet, so this
                                    // call throws and the exception is caught and printed.
                                    try {
                                        albumAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateViews();
                                }
                            }
                        } else {
                            // A server failure on a later page keeps the loaded grid in view,
                            // because updateViews shows errors only for an empty list.
                            errorMessage = getString(R.string.err_server);
                            updateViews();
                        }
                        progressBar.setVisibility(View.GONE);
                        // loading is cleared here (or where no request starts), which lets
                        // onLoadMore start the next page.
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner appears only for a first page; later pages load
                    // under the visible grid.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, searchHelper.buildRequest("song_search", pageNumber, "", "",
                    AppState.searchQuery, "album", "", "", "", "", "", "", "", "",
                    "", AppState.user.getId(), "", null));
            albumSearchTask.execute();

        } else {
            // Clearing loading here lets the next scroll try again.
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViews();
        }
    }

    /**
     * Builds a fresh AlbumAdapter for the first page of a query and otherwise notifies the
     * existing adapter of the appended albums. resetRequested chooses between these two paths.
     */
    private void showAlbums() {

        if (!resetRequested) {
            albumAdapter = new AlbumAdapter(getActivity(),albums,true);
            albumList.setAdapter(albumAdapter);
            updateViews();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any albums are loaded. Otherwise it rebuilds the empty area with the
     * layout matched to errorMessage.
     */
    public void updateViews() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View errorLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            // Every caller that reaches this branch has set errorMessage to one of the three
            // strings compared above.
            TextView emptyMessage = (TextView) errorLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);

            View btnTryAgain = errorLayout.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing noMoreAlbums lets scroll loads resume after a retry.
                    noMoreAlbums = false;
                    loadAlbums();
                }
            });

            View btnDownloads = errorLayout.findViewById(R.id.btn_empty_downloads);
            btnDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent downloadsIntent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(downloadsIntent);
                }
            });
            emptyLayout.addView(errorLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items that other menus added before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item is shown in the action bar when there is room, and the search field
        // collapses into the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // Handles album clicks by position by opening SongByCatActivity with the album's id and
        // name. These are read from albumAdapter, so the adapter must exist before a click.
        searchHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String section) {
                Intent songCatIntent = new Intent(getActivity(), SongByCatActivity.class);
                songCatIntent.putExtra("type", getString(R.string.albums));
                songCatIntent.putExtra("id", albumAdapter.getItem(position).getId());
                songCatIntent.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(songCatIntent);
            }
        });
        // This cast requires the host activity to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(getString(R.string.search_albums));

        albums = new ArrayList<>();


        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        albumList = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(gridLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        albumList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int lastVisibleItem) {
                // fetch the next page unless the list is exhausted or a request is running
                if (!noMoreAlbums && !loading) {
                    // loading is set before posting, so repeated scroll events that arrive before
                    // the load runs do not queue more loads.
                    loading = true;
                    final Handler handler = new Handler();
                    // A zero delay runs loadAlbums on a later pass of the main thread's message
                    // queue, after the scroll callback has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Later pages extend the current adapter instead of replacing it.
                            resetRequested = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped position to searchHelper with an empty section.
                searchHelper.performItemClick(position, "");
            }
        }));
        // Starts the first page for whatever AppState.searchQuery already holds.
        loadAlbums();

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        return rootView;
    }

}
