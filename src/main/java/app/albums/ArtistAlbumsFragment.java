/*
 * Shows a two-column, paged grid of one artist's albums, with the artist's name above it and a row
 * that opens all of the artist's songs. The Artist is read from the fragment arguments and used
 * for the header, for every request and for the all-songs action. onCreateView sets up the views
 * and listeners and starts the first load. loadAlbums runs an AlbumSearchTask for the current
 * page, and its onEnd callback either appends albums through showAlbums or stores an error message
 * for showEmptyState. The callbacks share the page, loading, endReached and forceLoad fields. A
 * submitted search stores the query in AppState and places an AlbumSearchFragment over this
 * fragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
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
import app.models.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends androidx.fragment.app.Fragment
{
    /**
     * Set from the arguments in onCreateView. It supplies the header text, the request's artist id
     * and the extras for the all-songs click.
     */
    private Artist artist;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView albumsView;
    private GridLayoutManager layoutManager;
    private TextView artistName;
    private LinearLayout allSongsLayout;
    private ApiHelper helper;
    private AlbumAdapter adapter;
    private ArrayList<Album> albums;
    /**
     * Stops onLoadMore from starting overlapping requests; it is reset by onEnd and by the
     * no-network branch of loadAlbums.
     */
    private Boolean loading = false;
    /**
     * The server page to request next, starting at 1. It only advances when a page returns albums,
     * so a failed or empty page is asked for again on retry.
     */
    private int page = 1;
    /**
     * showEmptyState picks its layout by comparing this text with three string resources, so it
     * must hold one of them whenever the list is empty.
     */
    private String errorMessage;

    /**
     * endReached is set by an empty page and cleared by retry. forceLoad becomes true on the first
     * scroll-triggered load and stays true, so later results refresh the existing adapter.
     */
    private Boolean endReached = false, forceLoad = false;

    /*
     * Search Listener
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextChange(String query)
        {
            // Returning false leaves text changes to SearchView's default handling; nothing is
            // searched while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Spaces reach the shared query percent-encoded; all other characters are stored as
            // typed.
            AppState.searchQuery = query.replace(" ", "%20");
            AlbumSearchFragment searchFragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the parent manager's fragment whose index equals the back stack count. With an
            // empty back stack that is index 0; after one search (count 1), the next submit hides
            // index 1.
            transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search_albums));
            // The back stack entry lets Back remove the search fragment and show the hidden one
            // again.
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            // Returning true marks the submit as handled by this listener.
            return true;
        }
    };

    /*
     * Constructor
     */
    public ArtistAlbumsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        helper = new ApiHelper(getActivity(), new ItemClickListener()
        {
            @Override
            public void onClick(int position, String action)
            {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // The action chooses what to open. An empty action opens the tapped album, and
                // "all" opens the whole artist. Any other action starts the activity with no
                // extras.
                switch (action)
                {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        // Reads from the adapter by position; the adapter only exists once a first
                        // non-empty page has arrived.
                        intent.putExtra("id", adapter.getItem(position).getId());
                        intent.putExtra("name", adapter.getItem(position).getName());
                        break;
                    case "all":
                        // This branch uses only the artist, so the position passed with "all" is
                        // ignored.
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                }
                startActivity(intent);
            }
        });
        // showAlbums hands this same list to the adapter, so albums appended in onEnd appear after
        // notifyDataSetChanged.
        albums = new ArrayList<Album>();
        // The bundle from getArguments() must hold an Artist under "item"; the cast and the later artist
        // reads need it.
        artist = (Artist) getArguments().getSerializable("item");

        /*
         * Init Views
         */
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        artistName = (TextView) view.findViewById(R.id.tv_artist);
        allSongsLayout = (LinearLayout) view.findViewById(R.id.ll_artist_all_songs);
        albumsView = (RecyclerView) view.findViewById(R.id.rv_albums);

        /*
         * Setup Grid Layout Manager and Recycler View
         */
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // The progress row takes the full span so the loading indicator fills both
                // columns; every album takes one column.
                if (adapter.isProgressItem(position))
                {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        // The grid does not take part in nested scrolling with its parent views.
        albumsView.setNestedScrollingEnabled(false);
        albumsView.setLayoutManager(layoutManager);
        albumsView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        albumsView.setHasFixedSize(true);
        // Needs artist to be set, so the arguments must be read before this line.
        artistName.setText(artist.getName());
        allSongsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Position 0 is a placeholder; the "all" branch does not read it.
                helper.performItemClick(0, "all");
            }
        });
        albumsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Grid taps pass an empty action, which leads to the album branch of the listener.
                helper.performItemClick(position, "");
            }
        }));
        albumsView.addOnScrollListener(new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                /*
                 * Triggered when new data needs to be appended to the list.
                 */
                if (!endReached && !loading)
                {
                    // Set before posting, so further scroll callbacks are ignored until onEnd (or
                    // a load that cannot start) clears it; one page is not asked for twice.
                    loading = true;
                    // A zero delay still posts the load to a later turn of the current thread's
                    // message queue, outside the scroll callback.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Marks later results as appends, so showAlbums notifies the adapter
                            // instead of replacing it.
                            forceLoad = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        /*
         * Load data
         */
        loadAlbums();

        // Needed for onCreateOptionsMenu to be called, which is where the search listener is
        // attached.
        setHasOptionsMenu(true);

        return view;
    }

    /*
     * This method loads albums from server
     */
    private void loadAlbums()
    {
        // With no network no task is created; loading is reset so a later scroll can try again.
        if (helper.isNetworkAvailable())
        {
            // The request is built with the action name "artist_album_list", the current page and
            // the artist's id, all taken when the callback is created.
            AlbumSearchTask task = new AlbumSearchTask(new AlbumSearchCallback()
            {
                @Override
                public void onEnd(String res, String code, String msg, ArrayList<Album> data)
                {
                    // Nothing below runs when getActivity() returns null, so loading, page and the views
                    // stay as they were.
                    if (getActivity() != null)
                    {
                        // res "1" means the request succeeded; any other value is shown as a
                        // server error.
                        if (res.equals("1"))
                        {
                            // code "-1" only shows a dialog, leaving the list and page unchanged.
                            if (code.equals("-1"))
                            {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            }
                            else
                            {
                                if (data.size() != 0)
                                {
                                    // Example: a first response with 8 albums moves page from 1 to
                                    // 2, so the next scroll asks for page 2.
                                    page++;
                                    albums.addAll(data);
                                    showAlbums();
                                }
                                else
                                {
                                    // An empty page ends paging until a retry; onLoadMore checks this
                                    // flag.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try
                                    {
                                        // If the first page is empty, the adapter was never
                                        // created and this call throws; the catch lets the empty
                                        // state still be shown.
                                        adapter.hideProgress();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The no-data panel only appears if the list is empty;
                                    // otherwise the albums already shown stay visible.
                                    showEmptyState();
                                }
                            }
                        }
                        else
                        {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every result once getActivity() is non-null, including the -1 case, so
                        // the next scroll can load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart()
                {
                    // The full-screen spinner only shows while the list is empty, on the first
                    // load or a retry. Later pages use the adapter's progress row.
                    if (albums.size() == 0)
                    {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The same page value the request was built with is also passed to execute.
            task.execute(String.valueOf(page));
        }
        else
        {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /*
     * This method shows list of albums
     */
    private void showAlbums()
    {
        // The first page creates the adapter over the albums list; later pages call notifyDataSetChanged() on the
        // same adapter.
        if (!forceLoad)
        {
            // The adapter keeps the shared albums list, so later pages only need
            // notifyDataSetChanged.
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumsView.setAdapter(adapter);
            // With albums present, this shows the grid and hides the empty container.
            showEmptyState();
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * This method shows empty view when there is no data/internet/server error
     */
    public void showEmptyState()
    {
        // Once any albums are shown, errors leave the grid in place; a failed later page keeps the
        // earlier albums visible.
        if (albums.size() > 0)
        {
            albumsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            albumsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the previous panel so repeated errors do not stack views.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
            {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
            {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if (errorMessage.equals(getString(R.string.err_server)))
            {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView messageText = (TextView) view.findViewById(R.id.tv_empty_msg);
            messageText.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Retry clears endReached but keeps page, so it asks again for the same page
                    // and the same artist.
                    endReached = false;
                    loadAlbums();
                }
            });
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens DownloadActivity from the panel's downloads button.
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(view);
        }
    }

    /*
     * Enable Search Option
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears any items already in the menu before inflating the search menu, so only the
        // search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the action bar if there is room, and its SearchView collapses
        // to an icon until it is opened.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(searchListener);
    }
}
