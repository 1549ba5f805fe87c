package com.evnolia.ringtone22;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.models.Song;

import com.evnolia.utils.ApiHelper;

import java.util.ArrayList;

/**
 * The device songs of one album or artist (extras "type" = the albums or artist label, "id" = the
 * MediaStore id, "name"), listed and played as the downloads are.
 */
public class SongByOfflineActivity extends DownloadActivity {

    String type;
    String id;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate: it starts the loading task, which reads these fields.
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        sourceName = "offline" + type + id;
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(name);
    }

    @Override
    protected void loadDownloadedSongs() {
        String column = getString(R.string.artist).equals(type)
                ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        downloadedSongs.addAll(deviceSongs(this, column + " = ?", new String[]{id}));
    }

    /**
     * The music files of the device (IS_MUSIC != 0), by title. selection (with its args) narrows
     * them further, or is null for every one. Blocking: call it off the main thread. A failed query
     * (no storage permission) gives the songs read so far.
     */
    static ArrayList<Song> deviceSongs(Context context, String selection, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        if (selection != null) {
            where += " AND " + selection;
        }
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID
        };
        ApiHelper helper = new ApiHelper(context);
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, where, args, MediaStore.Audio.Media.TITLE + " ASC")) {
            if (cursor == null) {
                return songs;
            }
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            while (cursor.moveToNext()) {
                long songId = cursor.getLong(idColumn);
                String art = helper.getAlbumArtUri(cursor.getLong(albumColumn)).toString();
                String url = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId).toString();
                songs.add(new Song(String.valueOf(songId), cursor.getString(titleColumn), cursor.getString(artistColumn),
                        "", url, art, art, "0", "", "0", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }
}
