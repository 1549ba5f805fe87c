/*
 * Shows the device's music artists from the media store in a three-column grid, with a search box
 * that filters the grid and a placeholder when there are none. Loading runs in LoadArtistsTask: it
 * fills the shared AppState.artists list off the main thread, then initAdapter attaches the
 * adapter and updateEmptyView picks list or placeholder. onCreateView must run before any task,
 * because the task and updateEmptyView use the views it looks up. dataLoaded keeps each view from
 * loading more than once. A tap on an artist goes through ApiHelper to open SongByOfflineActivity
 * with that artist's type, id and name.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.adapters.ArtistAdapter;
import app.listeners.ItemClickListener;
import app.models.Artist;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.RecyclerItemClickListener;

public class ArtistsFragment extends Fragment {

    private RecyclerView artistList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled from a string resource in onCreateView. Until then it is empty, so a placeholder
     * built earlier would show no text.
     */
    private String emptyMessage = "";
    private ArtistAdapter artistAdapter;
    private SearchView searchView;
    private Boolean dataLoaded = false;
    /**
     * Built in onCreateView; grid taps reach the artist-opening callback only through its
     * performItemClick.
     */
    private ApiHelper clickHelper;


    /**
     * Filtering happens only while the search view is expanded. Returning true from
     * onQueryTextChange marks the change as handled. Submit returns false so SearchView's own
     * submit handling still runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (artistAdapter != null) {
                // Text changes while the search view is collapsed leave the adapter's filter as it
                // is.
                if (!searchView.isIconified()) {
                    artistAdapter.getFilter().filter(newText);
                    artistAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }
    };

    public static ArtistsFragment newInstance(int position) {
        ArtistsFragment frag = new ArtistsFragment();
        return frag;
    }

    /**
     * The adapter is made once per fragment instance over the shared AppState.artists list. When
     * the view is made again, the same adapter is set on the new RecyclerView, so any filter it
     * holds carries over.
     */
    private void initAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), AppState.artists);
        }
        artistList.setAdapter(artistAdapter);
        dataLoaded = true;

        updateEmptyView();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Artists are loaded lazily the first time the page becomes visible
        if (isVisibleToUser) {
            // Before onCreateView artistList is still null, so no load starts here; onCreateView
            // starts it for the page shown. dataLoaded turns true once this view has the adapter,
            // so later visibility changes start no further task.
            if (artistList != null && !dataLoaded) {
                new LoadArtistsTask().execute();
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs on the AsyncTask's background thread. It appends one Artist per media store row and
     * never clears the list, so callers call it only while the list is empty. The _ID long becomes
     * a string id, for example 42 becomes "42". Any exception is printed and swallowed, and rows
     * added before it stay in the list.
     */
    private void loadArtistsFromProvider() {
        try {
            if (getActivity() != null) {
                Uri URI =android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                String _id =android.provider.MediaStore.Audio.Artists._ID;
                String name =android.provider.MediaStore.Audio.Artists.ARTIST;
                String[] projection = { _id, name };
                Cursor cursor = getActivity().getContentResolver().query(URI, projection, null, null, null);
                // moveToFirst returns false when there are no rows; the cursor is closed in both
                // branches.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(_id)));
                        String artfilename = cursor.getString(cursor.getColumnIndex(name));
                        AppState.artists.add(new Artist(id, artfilename,"null","null"));
                    } while (cursor.moveToNext());
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between grid and placeholder by the size of the shared list, not by how many items
     * the adapter's filter shows. The placeholder is inflated again on each call; removeAllViews
     * stops copies from piling up in emptyContainer.
     */
    public void updateEmptyView() {
        if (AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutEmpty = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layoutEmpty.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // The retry button is hidden here, so the placeholder offers only the way to the
            // downloads screen.
            layoutEmpty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            layoutEmpty.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(layoutEmpty);
        }
    }


    /**
     * onPreExecute runs on the main thread and shows only the progress bar. doInBackground reads
     * the provider only if the shared list is empty, so a second load reuses artists already read.
     * onPostExecute returns to the main thread.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            if (AppState.artists.size() == 0) {
                loadArtistsFromProvider();
            }
            return null;
        }

        /**
         * Has the same signature as AsyncTask.onPostExecute, so it overrides it without the
         * annotation. If the fragment has no activity by then, nothing runs: the progress bar
         * stays visible and dataLoaded stays false.
         */
        protected void onPostExecute(String msg) {
            if (getActivity() != null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }


        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so only the search item from menu_search is shown
        // while this fragment's menu applies.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // 9 = SHOW_AS_ACTION_IF_ROOM | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        // searchView is set only here, and queryListener relies on it. The listener is attached to
        // this same view, so searchView is set before any query event reaches the listener.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        // The position is resolved through the adapter's getItem, and both the id and the name are
        // read from that item.
        clickHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String subpos) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(pos).getId());
                intent.putExtra("name", artistAdapter.getItem(pos).getName());
                startActivity(intent);
            }


        });

        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = root.findViewById(R.id.pb_cat);
        emptyContainer = root.findViewById(R.id.fl_empty);
        artistList = root.findViewById(R.id.rv_cat);
        // Three columns per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(linearLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        // Each tap sends its adapter position to clickHelper with an empty subpos string.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickHelper.performItemClick(position, "");
            }

        }));

        // A view made again needs its adapter again; the page already shown loads at once.
        dataLoaded = false;
        if (getUserVisibleHint()) new LoadArtistsTask().execute();

        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);
        return root;
    }

}
