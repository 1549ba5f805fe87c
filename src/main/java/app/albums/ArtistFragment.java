/*
 * Shows a paged grid of artists fetched with the "artist_list" request. Tapping an artist opens
 * its album list, and submitting a search query opens a separate search screen. loadArtists starts
 * an ArtistListTask for the current page. Its onEnd callback either appends results to the shared
 * artists list, advances page and calls showArtists, or stores an error message and calls
 * showEmptyState. A scroll listener calls loadArtists again for later pages, guarded by isLoading
 * and isEnd, while isAppending decides whether showArtists builds a new adapter or refreshes the
 * existing one.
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
import app.listeners.ArtistListCallback;
import app.listeners.ItemClickListener;
import app.models.Artist;
import app.tasks.ArtistListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class ArtistFragment extends Fragment {
    private ApiHelper apiHelper;
    /**
     * Set to one of three string resources before showEmptyState runs with an empty list;
     * showEmptyState compares it against those same resources to choose which error layout to
     * inflate.
     */
    private String errorMessage;
    private ArtistAdapter adapter;
    /**
     * Accumulates every page received so far and is the list handed to the adapter when it is
     * first built.
     */
    private ArrayList<Artist> artists;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives, so a
     * failed or empty response makes a retry ask for the same page again.
     */
    private int page = 1;
    /**
     * isEnd stops scroll-triggered loads after an empty page; isAppending, once set by the scroll
     * listener, makes showArtists refresh the adapter instead of replacing it; isLoading blocks
     * overlapping scroll requests.
     */
    private Boolean isEnd = false, isAppending = false, isLoading = false;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // ApiHelper is constructed with this listener; it receives the position sent to
        // performItemClick by the touch listener below and opens that artist's albums.
        apiHelper = new ApiHelper(getActivity(),
                new ItemClickListener() {
                    @Override
                    public void onClick(final int pos, String name) {
                        Fragment fragment = new ArtistAlbumsFragment();
                        Bundle args = new Bundle();
                        // The cast throws ClassCastException at runtime unless the Artist object
                        // implements Serializable.
                        args.putSerializable("item", (Serializable) artists.get(pos));
                        fragment.setArguments(args);
                        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Hides the fragment whose index in the parent manager's list equals the
                        // current back-stack depth and adds the new one on top instead of
                        // replacing it, so the artist grid keeps its loaded state and shows again
                        // when Back pops this transaction.
                        ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                        ft.add(R.id.fragment, fragment, getString(R.string.albums));
                        ft.addToBackStack(getString(R.string.albums));
                        ft.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().
                                setTitle(getString(R.string.albums));
                    }
                }
        );
        artists = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        // Three columns; the lookup below lets the adapter widen chosen positions, so a position p
        // with isFullSpan(p) true takes all 3 columns while any other takes 1.
        layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned in showArtists together with setAdapter, so grid positions
                // exist only once it is non-null.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps are mapped to an adapter position and passed into ApiHelper; the empty string fills
        // the name argument.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apiHelper.performItemClick(position, "");
            }
        }));
        // The page argument that EndlessScrollListener passes in is ignored; loadArtists reads the
        // fragment's own page field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isEnd) {
                    if (!isLoading) {
                        // Set before posting, so repeated scroll callbacks during the delay cannot
                        // queue a second request. It is cleared in onEnd, or when no request starts.
                        isLoading = true;
                        // Posting with zero delay runs the load on a later pass of the main looper
                        // rather than inside the scroll callback itself.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // From here on, every successful page is added to the existing
                                // adapter instead of creating a new one.
                                isAppending = true;
                                loadArtists();
                            }
                        }, 0);
                    }
                }
            }
        });
        // First page; isAppending is still false at this point, so its result creates and attaches
        // the adapter.
        loadArtists();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Checks connectivity first. Without a network, it clears isLoading and shows the internet
     * error. Otherwise it runs an ArtistListTask for the current page, which reports back through
     * onStart and onEnd.
     */
    private void loadArtists() {
        if (apiHelper.isNetworkAvailable()) {
            // The request names "artist_list" with the current page and all other fields empty,
            // and the page number is also passed as the task's execute argument.
            new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onEnd(String status, String msg, String packageName, ArrayList<Artist>
                        artistList) {
                    // The response can arrive after the fragment is detached; getActivity() is
                    // then null and getString would fail, so the result is dropped.
                    if (getActivity() != null) {
                        // Status "1" is success; within it, a msg of "-1" shows the
                        // unauthorized-access dialog with the returned package name and leaves the
                        // list unchanged.
                        if (status.equals("1")) {
                            if (msg.equals("-1")) {
                                apiHelper.showErrorDialog(
                                        getString(R.string.error_unauth_access),
                                        packageName
                                );
                            } else if (artistList.size() != 0) {
                                // This simply adds one: after page 1 loads, page becomes 2, which
                                // the next loadArtists call sends.
                                page = ++page;
                                artists.addAll(artistList);
                                showArtists();
                            } else {
                                // An empty page ends paging; if earlier pages exist,
                                // showEmptyState keeps the grid visible, and only with zero
                                // artists does the no-data layout appear.
                                isEnd = true;
                                errorMessage = getString(R.string.err_no_artist_found);
                                showEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every outcome, including the unauthorized dialog, so the
                        // spinner is hidden and scroll loading can start again.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner and hidden grid apply only to a load with nothing
                    // shown yet; later pages keep the grid on screen.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiHelper.buildRequest("artist_list",
                            page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            // No task starts on this path, so isLoading must be cleared here, or the scroll
            // listener would never load again.
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first successful page builds the adapter over the artists list and attaches it; later
     * appends only call notifyDataSetChanged on that adapter.
     */
    private void showArtists() {
        if (!isAppending) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid whenever at least one artist is loaded, regardless of errorMessage. Otherwise
     * it rebuilds the empty container with a layout chosen by errorMessage, which must already be
     * set.
     */
    public void showEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the error view from any earlier call, so repeated failures or retries leave
            // exactly one view in the container.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // Matching is by string content; if two of these resources had identical text, the
            // earlier branch would always be chosen.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            // Each of the three error layouts must contain tv_empty_msg, btn_empty_try and
            // btn_empty_downloads, since the views are looked up and used without null checks.
            TextView tv_et_msg = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv_et_msg.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View finalView) {
                            // Retry clears isEnd so scrolling can page again, then requests the
                            // same page that failed or came back empty.
                            isEnd = false;
                            loadArtists();
                        }
                    }
            );
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View finalView) {
                            Intent intent = new Intent(getActivity(), DownloadActivity.class);
                            startActivity(intent);
                        }
                    }
            );
            emptyContainer.addView(view);
        }
    }

    /**
     * Search on this screen does not filter the loaded grid: text changes are ignored and a
     * submitted query opens a separate fragment.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is stored in the shared AppState; for example
            // "daft punk" is stored as "daft%20punk".
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new ArtistSearchFragment();
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
            ft.addToBackStack(getString(R.string.search_artist));
            ft.commit();
            // Returning true marks the submit as handled by this listener.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes every existing item, so after inflation the menu holds only the
        // search item from menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The search action collapses to an icon and appears in the bar when there is room.
        androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
