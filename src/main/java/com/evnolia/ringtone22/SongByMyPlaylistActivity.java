package com.evnolia.ringtone22;

import android.os.Bundle;

import app.models.Playlist;

import com.evnolia.utils.DatabaseHelper;

/**
 * The songs of an online playlist (extra "item"): server songs kept in SQLite, played from the
 * server.
 */
public class SongByMyPlaylistActivity extends DownloadActivity {

    Playlist playlist;

    /** Whether the songs play from the server; the list key's prefix says the same. */
    protected boolean playsOnline() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate: it starts the loading task, which reads the playlist.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        sourceName = (playsOnline() ? "myplay" : "offplay") + playlist.getId();
        online = playsOnline();
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(playlist.getName());
    }

    @Override
    protected void loadDownloadedSongs() {
        downloadedSongs.addAll(new DatabaseHelper(this).loadPlaylistSongs(playlist.getId()));
    }
}
