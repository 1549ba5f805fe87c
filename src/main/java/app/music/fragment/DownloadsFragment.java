/*
 * Lists the stored songs that also have a file in the app's external "temp" folder, loading them
 * on a background AsyncTask and showing them in a RecyclerView or an empty-state panel.
 * onCreateView builds the helpers and views, then starts LoadDownloadsTask. Its onPreExecute
 * clears the shared songs list and shows the progress bar, doInBackground fills the list, and
 * onPostExecute builds the adapter. Tapping a row copies the list into the app-wide AppState queue
 * and calls ApiHelper, whose listener starts PlayerService with a play action. While the fragment
 * is started, a sticky PlayStateEvent redraws the rows, and the search menu filters through the
 * adapter's filter.
 */
package app.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.adapters.SongAdapter;
import app.listeners.SongClickListener;
import app.listeners.ItemClickListener;
import com.app.item.PlayStateEvent;
import app.models.Song;

import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.PlayerService;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    /**
     * Stays null until onPostExecute runs, which is why the event handler and the search listener
     * check it before use.
     */
    private SongAdapter adapter;

    /**
     * Created once in onCreateView, filled on the worker thread and then handed to the adapter. It
     * is also compared by content with AppState.songList when a row is tapped.
     */
    private ArrayList<Song> songs;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced in onCreateView by the "no songs found" string before any load, so the empty panel
     * never shows this blank value.
     */
    private String emptyMessage = "";

    private DatabaseHelper dataManager;
    private SearchView searchView;

    private ApiHelper player;
    /**
     * Written into AppState.currentListKey when the queue is taken from this screen, and used to
     * tell whether the queue already came from here.
     */
    private String listKey = "download";


    // Keeps the stored songs whose file is found in the "temp" folder
    private void loadDownloadedSongs() {

        try {

            ArrayList<Song> allSongs = dataManager.getDownloadedSongs();
            // The folder is the root of the app's external files directory plus "/temp". Any
            // exception thrown here or while listing is printed by the catch below, and the list
            // keeps only what was added before it.
            String downloadDir = getActivity().getExternalFilesDir("").getAbsolutePath()+ File.separator+"temp";

            File DIR = new File(downloadDir);
            File[] files = DIR.listFiles();

            // listFiles returns null when the folder is missing or is not a directory. No songs
            // are added then, and onPostExecute shows the empty panel.
            if (files != null) {
                for (File aFile : files) {

                    // A record matches only the file of its id and extension ("1.mp3"); "12.mp3" is no
                    // match. The first match wins, so each file adds at most one song. The list
                    // follows file order, not database order.
                    for(int a=0;a<allSongs.size();a++){

                        String name = new File(aFile.getAbsolutePath()).getName();
                        if(name.startsWith(allSongs.get(a).getId() + ".")){

                            Song song = allSongs.get(a);
                            // The database record gets the absolute local path before it is added,
                            // so the adapter and the player see the file on disk.
                            song.setFilePath(aFile.getAbsolutePath());
                            songs.add(song);
                            break;
                        }
                    }
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * The three String type parameters carry nothing: execute gets no arguments and doInBackground
     * always returns null.
     */
    class LoadDownloadsTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the load. Clearing here means that a second run of
            // the task starts from an empty list instead of appending duplicates.
            songs.clear();
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs on a worker thread. The adapter is not bound yet, so the list can be filled
            // without notifying anything.
            loadDownloadedSongs();

            return null;
        }

        @Override
        protected void onPostExecute(String yo) {

            // If the fragment has lost its activity by the time loading ends, all UI work is
            // skipped. setupAdapter needs the activity both for the adapter and for the
            // BaseActivity cast.
            if(getActivity()!=null){
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new adapter over the same songs list each time it runs, binds it and then picks the
     * list or the empty panel.
     */
    private void setupAdapter() {

        adapter = new SongAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onClick(int pos) {

                // This screen sets isOnline to false before playing, while the favourites screen
                // sets it to true.
                AppState.isOnline = false;
                // The shared queue is replaced unless it already holds this very list. Clicks
                // within it keep the queue and only move the position.
                if (!AppState.currentListKey.equals(listKey) || !AppState.songList.equals(songs)) {
                    AppState.songList.clear();
                    AppState.songList.addAll(songs);
                    AppState.currentListKey = listKey;
                    // isNewAdded is raised only when the queue has been replaced, not when a tap
                    // only moves the position.
                    AppState.isNewAdded =true;
                }

                AppState.playPosition = pos;
                // performItemClick ends in the ItemClickListener given in onCreateView, which
                // starts PlayerService with "action.ACTION_PLAY".
                player.performItemClick(pos, "");
            }
        }, "downloads", (BaseActivity) getActivity());

        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to onStart through onStop. A sticky event posted while the
        // fragment was stopped is delivered on the next register.
        AppEventHub.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventHub.getBus().unregister(this);
        super.onStop();
    }

    public void updateEmptyView() {

        if (songs.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Removing the old children first keeps a single empty panel when this runs again.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyTv = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyTv.setText(emptyMessage);

            // Both panel buttons are hidden, so the downloads screen shows only the message,
            // without retry or navigation.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            emptyLayout.addView(view);

        }

    }

    /**
     * Delivered on the main thread. The adapter can still be null if the event arrives before the
     * load finishes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(PlayStateEvent event) {

        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again at the next register.
        AppEventHub.getBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is emptied first, so only this fragment's search item stays.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves the submit to the SearchView's default handling; filtering
            // happens only on text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            if (adapter!=null) {
                // Filtering runs only while the search field is expanded; text changes while it is
                // collapsed are ignored.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        dataManager = new DatabaseHelper(getActivity());

        player = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String data) {
                Intent ring = new Intent(getActivity(),PlayerService.class);
                ring.setAction("action.ACTION_PLAY");
                getActivity().startService(ring);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        // The list must exist before the task starts, because onPreExecute clears it on the main
        // thread.
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Started only after every view field is bound, since onPreExecute and onPostExecute use
        // them.
        new LoadDownloadsTask().execute();

        setHasOptionsMenu(true);
        return rootView;
    }
}
