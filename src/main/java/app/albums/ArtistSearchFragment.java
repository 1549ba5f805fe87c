/*
 * Shows a three-column grid of artists matching the search query, loaded page by page from the
 * server, and opens an artist's albums when one is tapped. loadArtists builds a request from page
 * and AppState.searchQuery and runs ArtistListTask; its callback adds results to the shared
 * artists list and calls showArtists or showEmptyState. Scrolling to the end triggers further
 * pages, guarded by the loading and endReached flags. Submitting a query in the toolbar SearchView
 * resets the page, flags and list before loading again.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.EndlessScrollListener;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.ArtistAdapter;
import app.tasks.ArtistListTask;
import app.listeners.ArtistListCallback;
import app.listeners.ItemClickListener;
import app.models.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {
    private ArrayList<Artist> artists;
    private ArtistAdapter adapter;
    private ApiHelper serverHelper;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private String errorMessage;

    /**
     * Page number sent with the next request; it rises only after a non-empty reply and returns to
     * 1 on each new search.
     */
    private int page = 1;
    /**
     * endReached stops scroll-triggered loads once a page comes back empty. loading blocks a
     * second scroll load until onEnd clears it, or no request starts. appending tells showArtists to notify the
     * existing adapter instead of building a new one.
     */
    private Boolean endReached = false;
    private Boolean appending = false;
    private Boolean loading = false;
    /** Counts the requests made; a reply to any but the last one, such as an earlier query's, is dropped. */
    private int requests;

    public ArtistSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        serverHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String val) {
                // open albums of the selected artist
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle bundle = new Bundle();
                // The tapped artist goes to ArtistAlbumsFragment under the key "item"; pos is used
                // directly as an index into artists, so it must lie within the list's current
                // size.
                bundle.putSerializable("item", (Serializable) artists.get(pos));
                fragment.setArguments(bundle);

                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index equals the back stack count; with no back stack
                // entries that is index 0, the first fragment added.
                ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        artists = new ArrayList<>();

        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        // setup layout
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // infinite scroll code
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // A scroll load starts only when more pages may exist and no load is running;
                // loading is set here at once, so further scroll callbacks are ignored until the
                // reply clears it.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        // The Handler uses the current thread's looper, and zero delay runs the
                        // load just after this scroll callback returns.
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                // Marks the load as an extra page, so showArtists notifies the
                                // existing adapter instead of replacing it.
                                appending = true;
                                loadArtists();
                            }
                        };
                        handler.postDelayed(r, 0);
                    }
                }
            }
        });

        // item click listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                serverHelper.performItemClick(i, "");
            }
        }));

        // load items
        loadArtists();
        setHasOptionsMenu(true);

        return rootView;
    }

    private void loadArtists() {
        if (serverHelper.isNetworkAvailable()) {
            // execute this when the downloader must be fired
            final int request = ++requests;
            ArtistListTask downloadTask = new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onEnd(String success, String error_code, String message, ArrayList<Artist> list) {
                    // Example: query A sends request 1 and query B sends request 2; A's late reply
                    // sees 1 != 2 and returns, so only B's results reach the list.
                    if (request != requests) return;
                    // Once the fragment is no longer attached, the reply is dropped without
                    // touching any views.
                    if (getActivity() != null) {
                        if (success.equals("1")) {

                            // A successful reply with error_code "-1" shows the
                            // unauthorised-access dialog and leaves the list as it is.
                            if (error_code.equals("-1")) {
                                // unauth access
                                serverHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (list.size() != 0) {

                                    // After page 1 returns items, page becomes 2, so the next
                                    // scroll load asks for the following page.
                                    page += 1;
                                    artists.addAll(list);
                                    showArtists();

                                } else {
                                    // An empty page stops further scroll loads; showEmptyState
                                    // shows the no-data layout only if no artists were loaded
                                    // before, otherwise the list stays visible.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached by every attached reply from the latest request, so the spinner
                        // is hidden and the next scroll load is allowed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // show progress
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.buildRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "",
                    "", "", "", AppState.user.getId(), "", null));
            downloadTask.execute();

        } else {
            // Without a network no request starts, so loading is cleared here to let a later
            // scroll try again.
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showArtists() {
        // A fresh adapter is built over the same artists list on a first load and after each new
        // search.
        if (!appending) {
            // set adapter
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            // The new items were already added to artists by addAll in the callback, so only a
            // refresh is needed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when artists holds any items; otherwise it fills emptyView with a layout
     * matching errorMessage, with retry and downloads buttons.
     */
    public void showEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several error layouts.
            emptyView.removeAllViews();

            // set error view
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorLayout = null;

            // The layout is chosen by comparing errorMessage with the three error strings this
            // class sets.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                errorLayout = li.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorLayout = li.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorLayout = li.inflate(R.layout.layout_err_server, null);
            }

            TextView tv_msg = (TextView) errorLayout.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(errorMessage);

            errorLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry clears endReached and loads again; page was not advanced on an empty
                    // reply, so the same page is requested.
                    endReached = false;
                    loadArtists();
                }
            });
            errorLayout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            emptyView.addView(errorLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu replaces any items already present with this fragment's search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to SearchView's default handling; searches run only on
            // submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (serverHelper.isNetworkAvailable()) {
                // do search
                page = 1;
                appending = false;
                endReached = false;
                // Spaces become %20, for example "daft punk" becomes "daft%20punk"; the query is
                // kept in AppState, where loadArtists reads it.
                AppState.searchQuery = s.replace(" ", "%20");
                // Emptying the list first makes onStart show the spinner, and notifying the
                // adapter removes the old results from the grid at once.
                artists.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                loadArtists();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),
                        Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled by this listener.
            return true;
        }
    };
}
