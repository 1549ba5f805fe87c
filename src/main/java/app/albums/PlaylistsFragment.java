/*
 * Shows server playlists in a two-column grid, fetching one page at a time through PlaylistLoader
 * as the user scrolls, and swaps the grid for an error layout when nothing is listed. onCreateView
 * resets the paging state, wires the grid, touch and scroll listeners, then calls loadPlaylists
 * for the first page. Each loader response either appends results, advances pageNumber and calls
 * updateList, or records errorMessage and calls showEmptyState. The flags loading, noMoreResults
 * and forceReload are shared by the scroll listener, the loader callback and the retry button.
 * They decide whether a request goes out and whether a new adapter is built.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByServerPlaylistActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.EndlessScrollListener;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.PlaylistAdapter2;
import app.listeners.ItemClickListener;
import app.core.interfaces.PlaylistCallback;
import app.models.Playlist2;
import app.core.tasks.PlaylistLoader;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView albumsRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private PlaylistAdapter2 adapter;

    private ApiHelper serverHelper;

    /**
     * Next page to request; it rises by one only after a non-empty page arrives, so an empty,
     * failed or offline request leaves the same page to be asked for again.
     */
    private int pageNumber=1;
    /**
     * Text for the error layout; showEmptyState chooses the layout by comparing this value with
     * three string resources.
     */
    private String errorMessage;
    /**
     * Every playlist fetched so far, in page order; the adapter is built on this list, so later
     * appends appear after notifyDataSetChanged.
     */
    private ArrayList<Playlist2> playlists;
    private SearchView searchView;

    /**
     * forceReload stays false until a view's first scroll-triggered load. While it is false, updateList
     * builds a new adapter; after that it only refreshes the existing one. noMoreResults becomes
     * true once a page comes back empty.
     */
    private Boolean noMoreResults=false,forceReload = false;
    /** A page is being asked for: further scroll callbacks ask for no other copy of it. */
    private boolean loading = false;

    /**
     * Filters only once an adapter exists and while the search view is expanded; submit returns
     * false so the search view's default handling applies.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search view exists only after the menu is inflated; the query listener reads it on
        // each text change.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums,container, false);

        // The listener opens the playlist screen, passing the adapter's item at pos as "item" and
        // the playlist label as "type"; the sortBy argument is not used.
        serverHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String sortBy) {

                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));

                Playlist2 cDto=adapter.getItem(pos);
                intent.putExtra("item",cDto);
                startActivity(intent);

            }
        });

        playlists = new ArrayList<>();
        // A view made again lists from the first page into a new adapter.
        pageNumber = 1;
        noMoreResults = false;
        forceReload = false;

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        albumsRecyclerView = view.findViewById(R.id.rv_albums);


        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        // Footer rows take the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ordinary items take one of the two columns; the adapter is read at layout time.
                return adapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        albumsRecyclerView.setLayoutManager(gridLayoutManager);
        albumsRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        albumsRecyclerView.setHasFixedSize(true);

        albumsRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Each tap passes its position to serverHelper with an empty sort string.
                        serverHelper.performItemClick(position, "");
                    }
                }));

        albumsRecyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                // The page and count supplied by the scroll listener are ignored; the request uses
                // the pageNumber field.
                if(!noMoreResults){
                    if (loading) return;
                    loading = true;
                    // The load is posted with zero delay, so it runs on a later pass of the main
                    // loop instead of inside the scroll callback. forceReload is set first, so the
                    // page that returns refreshes the adapter instead of replacing it.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            forceReload = true;
                            loadPlaylists();
                        }
                    }, 0L);
                }else{
                    // Once an empty page has been seen, further scrolling only removes the footer
                    // and requests nothing until a retry.
                    adapter.hideFooter();
                }
            }
        });
        // First page; forceReload is still false, so its result builds the adapter.
        loadPlaylists();



        setHasOptionsMenu(true);
        return view;
    }

    // Loads the next page of playlists from the server
    private void loadPlaylists() {

        // Offline, no request is made and loading is cleared so a later scroll can try again; the
        // internet error layout appears only if the list is empty.
        if (serverHelper.isNetworkAvailable()) {

            PlaylistLoader loader = new PlaylistLoader(new PlaylistCallback() {
                @Override
                public void onEnd(String result, String erroid, String errorMsg, ArrayList<Playlist2> pls) {
                    // The whole response is dropped when getActivity() returns null.
                    if (getActivity() != null) {
                        // A result of "1" with an erroid of "-1" shows the unauthorised dialog and
                        // leaves the list alone; any other result shows the server error. Example:
                        // while on page 3, a reply of 20 items sets pageNumber to 4 and grows the
                        // list by 20.
                        if (result.equals("1")) {

                            if (erroid.equals("-1")) {
                                serverHelper.showErrorDialog(getString(R.string.error_unauth_access), errorMsg);
                            } else {

                                if (pls.size() != 0) {

                                    pageNumber = pageNumber + 1;
                                    playlists.addAll(pls);
                                    updateList();
                                } else {
                                    noMoreResults = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    try {
                                        // If the very first page is empty the adapter has not been
                                        // built yet; the exception is caught so the empty state
                                        // still shows.
                                        adapter.hideFooter();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Reached on every response path while attached, so the spinner hides and
                        // loading clears even after an error.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {

                    // The spinner shows only while nothing is listed yet, on the first load or a
                    // retry after an empty list; later pages rely on the adapter's footer instead.
                    if (playlists.size() == 0) {
                        playlists.clear();

                        emptyContainer.setVisibility(View.GONE);
                        albumsRecyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.buildRequest("playlist",pageNumber, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            // The request was built with pageNumber at this moment, and the same number is passed
            // to execute as text.
            loader.execute(String.valueOf(pageNumber));

        } else {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void updateList() {
        // Because onCreateView resets forceReload, a recreated view gets a fresh adapter bound to
        // its new RecyclerView; showEmptyState then reveals the grid.
        if (!forceReload) {
            adapter = new PlaylistAdapter2(getActivity(), playlists);
            albumsRecyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    // Shows the list, or an error layout matching errorMessage when the list is empty
    public void showEmptyState() {
        // With any items listed, the grid stays visible whatever errorMessage says, so a failed
        // later page leaves earlier results on screen.
        if (playlists.size() > 0) {
            albumsRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // Every caller that can reach this branch has set errorMessage to one of these three
            // strings first.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {

                layout = inflater.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {

                layout = inflater.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {

                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView errorText =layout.findViewById(R.id.tv_empty_msg);
            errorText.setText(errorMessage);

            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Retry requests the page that failed again, since pageNumber was not
                    // advanced; clearing noMoreResults also re-enables scroll loading.
                    noMoreResults = false;
                    loadPlaylists();
                }
            });

            // Every error layout offers a way to the downloads screen.
            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), DownloadActivity.class);

                    startActivity(intent);
                }
            });

            // removeAllViews above ensures only this one error layout is present.
            emptyContainer.addView(layout);
        }
    }

}
