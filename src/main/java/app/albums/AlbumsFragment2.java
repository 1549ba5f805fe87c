/*
 * Shows the device's audio albums in a two-column grid, read from MediaStore into the shared
 * AppState.albums list. onCreateView or setUserVisibleHint starts LoadAlbumsTask. Its background
 * step queries the album table only while that shared list is empty, so a later view reuses what
 * an earlier load filled. onPostExecute then calls setupAdapter, which binds the adapter over the
 * shared list and lets showEmptyState pick between the grid and the no-data message. A tap goes
 * through RecyclerItemClickListener to songHelper.performItemClick, and songHelper is built with a
 * callback that opens SongByOfflineActivity for the tapped album.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByOfflineActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.RecyclerItemClickListener;
import app.adapters.AlbumAdapter;
import app.listeners.ItemClickListener;
import app.models.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumsFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlbumsFragment2 extends Fragment {

    /**
     * Null until onCreateView runs, and setUserVisibleHint checks that to hold back loading before
     * a view exists.
     */
    RecyclerView recyclerView;

    /**
     * Made in onCreateView, and loadAlbums uses it to build each album's art URI, so
     * LoadAlbumsTask must not run before onCreateView has set it.
     */
    private ApiHelper songHelper;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled from resources in onCreateView and shown by showEmptyState when the shared album list
     * is empty.
     */
    private String emptyMessage = "";
    /**
     * True once setupAdapter has bound the adapter to the current view. onCreateView sets it back
     * to false for each new view.
     */
    private Boolean loaded = false;
    private SearchView searchView;

    public AlbumsFragment2() {
        // Required empty public constructor
    }

    public static AlbumsFragment2 newInstance(int sectionNumber) {
        AlbumsFragment2 fragment = new AlbumsFragment2();
        return fragment;
    }

    /**
     * Runs loadAlbums off the main thread, showing the spinner before and binding the adapter
     * after. Its String result is always null; only the side effects of the callbacks matter.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Querying only while the shared list is empty keeps a second run from adding every
            // album again, e.g. when the view is made a second time.
            if(AppState.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }
        @Override protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so only the spinner is
            // visible while albums load.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            // The adapter and spinner are updated only while getActivity() is non-null.
            if(getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Search text filters the adapter only after it exists and only while the search field is
     * expanded. Returning true marks each text change as handled; submit returns false so the
     * SearchView's own submit handling still runs.
     */
    class Listener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            if(adapter != null) {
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

    /**
     * Appends one Album per MediaStore album row to AppState.albums. Without an activity, or with
     * a null cursor or no rows, nothing is added and the list stays empty.
     */
    private void loadAlbums() {
        if(getActivity() != null) {
            //retrieve list of albums from device
            Cursor musicCursor;

            Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            // The loop below reads only _ID, ALBUM and ARTIST; the album art comes from
            // songHelper, built from the id.
            String[] projection = {
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };

            musicCursor = getActivity().getContentResolver().query(musicUri, projection, null, null,
                    null);

            //iterate over results if valid
            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int idColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Albums._ID);
                int nameColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Albums.ALBUM);
                int artistColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Albums.ARTIST);

                //add albums to list
                do {
                    // An id such as 42 is kept as "42" for the Album and parsed back to 42 to
                    // build the art URI.
                    String thisId = String.valueOf(musicCursor.getLong(idColumn));
                    String thisTitle = musicCursor.getString(nameColumn);
                    String thisImage = songHelper.getAlbumArtUri(Long.parseLong(thisId)).toString();
                    String thisSinger = musicCursor.getString(artistColumn);
                    // The same art URI string fills two fields of the Album.
                    AppState.albums.add(new Album(thisId, thisTitle, thisImage, thisImage, thisSinger));
                }
                while (musicCursor.moveToNext());
                // The cursor is closed in both branches, so a query that returns no rows is
                // released too.
                musicCursor.close();
            }
            else if (musicCursor != null) {
                musicCursor.close();
            }
        }
    }

    /**
     * The adapter is built once over the shared list and set on each view made. loaded is set only
     * here, which keeps N1 from starting the task again for this view.
     */
    private void setupAdapter() {
        if(adapter == null) {
            adapter = new AlbumAdapter(getActivity(), AppState.albums, false);
        }
        recyclerView.setAdapter(adapter);
        loaded = true;
        // Runs after the adapter is set, so the grid becomes visible when albums exist, or the
        // no-data message replaces it.
        showEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onCreateView recyclerView is null, so an early visibility call starts nothing.
        // onCreateView then starts the task for the page shown.
        if(isVisibleToUser && recyclerView!=null && !loaded)
        {
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Decides from the shared list's size alone, not from this view's adapter. An empty list
     * rebuilds the no-data view on each call, with the retry button hidden and the downloads
     * button opening DownloadActivity.
     */
    public void showEmptyState() {
        if(AppState.albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing the earlier empty view keeps repeated calls from stacking several messages
            // in the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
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
        // Items already in the menu are removed first, so the menu shows only the search item
        // inflated next.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView stays null until this runs, and the Listener reads it, so search filtering
        // works only after the menu is built.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The callback indexes the adapter by position, so a tap needs setupAdapter to have run.
        // The id argument is not used; the album's own id and name are sent, with the albums label
        // as the type.
        songHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        // Two columns per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Taps are forwarded with an empty id; the callback passed to songHelper looks the album
        // up by position instead.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                songHelper.performItemClick(position, "");
            }
        }));
        // A view made again needs its adapter again; the page already shown loads at once.
        loaded = false;
        if (getUserVisibleHint()) new LoadAlbumsTask().execute();
        // Without this call onCreateOptionsMenu is not invoked, and no search field is attached.
        setHasOptionsMenu(true);
        return view;
    }

}
