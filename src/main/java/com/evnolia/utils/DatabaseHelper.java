package com.evnolia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.models.Playlist;
import app.models.Song;

import java.util.ArrayList;

/**
 * The app's SQLite store: playlists kept on the device (online ones hold server songs, offline ones
 * device songs), their songs, the recorded downloads and the recently played songs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ringtone22.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLAYLISTS = "playlists";
    private static final String TABLE_PLAYLIST_SONGS = "playlist_songs";
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_RECENT = "recent_songs";

    /** The columns that rebuild a Song, in the order of its constructor. */
    private static final String[] SONG_COLUMNS = {"song_id", "title", "artist", "description", "url",
            "image_small", "image_big", "average_rating", "total_rate"};
    private static final String SONG_COLUMNS_SQL = "song_id TEXT, title TEXT, artist TEXT, description TEXT, url TEXT, "
            + "image_small TEXT, image_big TEXT, average_rating TEXT, total_rate TEXT";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Rows of the song tables are ordered by their AUTOINCREMENT row_id; the UNIQUE constraints
     * with REPLACE give "one row per song, moved to the front" for downloads and recent songs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, online INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONGS + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id TEXT NOT NULL, " + SONG_COLUMNS_SQL + ", UNIQUE (playlist_id, song_id))");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_COLUMNS_SQL + ", UNIQUE (song_id))");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "online INTEGER NOT NULL, " + SONG_COLUMNS_SQL + ", UNIQUE (song_id, online))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TABLE_PLAYLISTS, TABLE_PLAYLIST_SONGS, TABLE_DOWNLOADS, TABLE_RECENT}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // Playlists

    public ArrayList<Playlist> loadPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_PLAYLISTS, new String[]{"id", "name"},
                "online = ?", new String[]{online ? "1" : "0"}, null, null, "id ASC")) {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(String.valueOf(cursor.getLong(0)), cursor.getString(1)));
            }
        }
        return playlists;
    }

    /** Refuses nothing (callers refuse blank names); returns the refreshed list of that kind. */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert(TABLE_PLAYLISTS, null, values);
        return loadPlaylists(online);
    }

    /** Removes the playlist and its songs. */
    public void removePlaylist(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PLAYLIST_SONGS, "playlist_id = ?", new String[]{playlistId});
        db.delete(TABLE_PLAYLISTS, "id = ?", new String[]{playlistId});
    }

    /** False when a song with that id is already in the playlist. */
    public boolean addToPlaylist(String playlistId, Song song) {
        ContentValues values = songValues(song);
        values.put("playlist_id", playlistId);
        return getWritableDatabase().insertWithOnConflict(TABLE_PLAYLIST_SONGS, null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** The playlist's songs in the order they were added. */
    public ArrayList<Song> loadPlaylistSongs(String playlistId) {
        return loadSongs(TABLE_PLAYLIST_SONGS, "playlist_id = ?", new String[]{playlistId}, "row_id ASC", null);
    }

    // Downloads

    /** Records a download; downloading a song again moves it to the front. */
    public void addDownload(Song song) {
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOADS, null, songValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every recorded download, newest first; the callers match them to the files. */
    public ArrayList<Song> getDownloadedSongs() {
        return loadSongs(TABLE_DOWNLOADS, null, null, "row_id DESC", null);
    }

    // Recent songs

    /** Moves the song to the front of the recent songs of its kind (one row per song id and kind). */
    public void addRecentSong(Song song, boolean online) {
        ContentValues values = songValues(song);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insertWithOnConflict(TABLE_RECENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Newest first, at most Integer.parseInt(limit) songs (none when it is not positive). */
    public ArrayList<Song> loadRecentSongs(boolean online, String limit) {
        int max = Math.max(0, Integer.parseInt(limit.trim()));
        return loadSongs(TABLE_RECENT, "online = ?", new String[]{online ? "1" : "0"}, "row_id DESC",
                String.valueOf(max));
    }

    // Song rows

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        String[] fields = {song.getId(), song.getTitle(), song.getArtist(), song.getDescription(), song.getUrl(),
                song.getImageSmall(), song.getImageBig(), song.getAverageRating(), song.getTotalRate()};
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            values.put(SONG_COLUMNS[i], fields[i]);
        }
        return values;
    }

    private ArrayList<Song> loadSongs(String table, String selection, String[] args, String orderBy, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, SONG_COLUMNS, selection, args, null, null,
                orderBy, limit)) {
            while (cursor.moveToNext()) {
                songs.add(toSong(cursor));
            }
        }
        return songs;
    }

    /** The player panel parses the average rating, so a missing one is rebuilt as "0". */
    private static Song toSong(Cursor cursor) {
        String average = cursor.getString(7);
        return new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), average == null ? "0" : average,
                cursor.getString(8), "0", false);
    }
}
