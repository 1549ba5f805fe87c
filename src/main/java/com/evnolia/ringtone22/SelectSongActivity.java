/*
 * onCreate reads the extras and sets up a multiple-choice ListView over rows. It then starts
 * LoadSongsTask, which reads the chosen source in loadSongs off the main thread. On the main
 * thread the task rebuilds songs and rows together, so list position i is always songs.get(i). The
 * add button's addCheckedSongs maps checked positions back to songs, writes each one to the
 * playlist through DatabaseHelper, then closes the screen.
 */
package com.evnolia.ringtone22;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.models.Song;

import com.evnolia.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * Checks songs to add to the offline playlist "pid". "type" (the songs, recent or playlist label,
 * as Add2OfflinePlaylistActivity sends it) says where they come from: every device song, the
 * recent device songs, or the offline playlist "play_id".
 */
public class SelectSongActivity extends ToolbarActivity {

    ListView songList;
    TextView emptyText;
    ProgressBar progressBar;
    Button addButton;
    DatabaseHelper playlistStore;
    String playlistId;
    String type;
    String sourcePlaylistId;
    /** Rows of the list, in the order of the adapter. */
    final ArrayList<Song> songs = new ArrayList<>();
    /**
     * The text shown for each song, "title - artist", kept index for index with songs.
     */
    final ArrayList<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        // pid names the playlist receiving the songs; play_id is read only when type is the
        // playlist label.
        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        sourcePlaylistId = getIntent().getStringExtra("play_id");
        playlistStore = new DatabaseHelper(this);

        setUpToolbar(R.id.toolbar_select_song, R.string.add_songs);

        songList = findViewById(R.id.lv_select_song);
        emptyText = findViewById(R.id.tv_select_song_empty);
        progressBar = findViewById(R.id.pb_select_song);
        addButton = findViewById(R.id.btn_select_song_add);
        songList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter wraps rows itself, so refilling rows and calling notifyDataSetChanged
        // redraws the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows);
        songList.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCheckedSongs();
            }
        });
        // Loading starts only after the views and adapter exist, because the task's callbacks
        // touch them.
        new LoadSongsTask().execute();
    }

    /** Reads the songs off the main thread; the list is filled on it. */
    class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        protected void onPreExecute() {
            // The spinner covers the load, and the empty text stays hidden until the result is
            // known.
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            return loadSongs();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // songs and rows are refilled only here on the main thread, so they keep the same
            // length when addCheckedSongs reads them.
            songs.clear();
            songs.addAll(result);
            rows.clear();
            for (Song song : songs) {
                rows.add(song.getTitle() + " - " + song.getArtist());
            }
            // Old ticks are dropped, since their positions would now point at different rows.
            songList.clearChoices();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * type is compared with localized labels. An unknown type, or the playlist label without
     * play_id, gives an empty list and so the empty text.
     */
    ArrayList<Song> loadSongs() {
        if (getString(R.string.songs).equals(type)) {
            return SongByOfflineActivity.deviceSongs(this, null, null);
        } else if (getString(R.string.recent).equals(type)) {
            return playlistStore.loadRecentSongs(false, "100");
        } else if (getString(R.string.playlist).equals(type) && sourcePlaylistId != null) {
            return playlistStore.loadPlaylistSongs(sourcePlaylistId);
        }
        return new ArrayList<>();
    }

    void addCheckedSongs() {
        // Checked positions index rows, which line up with songs, so songs.get(i) is the ticked
        // song.
        SparseBooleanArray checked = songList.getCheckedItemPositions();
        ArrayList<Song> picked = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            // Guards against getCheckedItemPositions returning null, which ListView does when no
            // choice mode is set.
            if (checked != null && checked.get(i)) {
                picked.add(songs.get(i));
            }
        }
        // With nothing ticked the screen stays open and nothing is written.
        if (picked.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each song is written on its own; how a song already in the playlist is handled rests
        // with addToPlaylist.
        for (Song song : picked) {
            playlistStore.addToPlaylist(playlistId, song);
        }
        Toast.makeText(this, getString(R.string.songs_added), Toast.LENGTH_SHORT).show();
        finish();
    }
}
