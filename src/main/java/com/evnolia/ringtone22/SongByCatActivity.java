/*
 * Hosts a LatestFragment for the chosen collection. onCreate turns the "type" extra into a server
 * method name and hands it with the "id" extra to the fragment.
 */
package com.evnolia.ringtone22;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.albums.LatestFragment;

/**
 * The songs of a category, album, artist or banner (extras "type", "id", "name"), paged and
 * playable as the latest list is.
 */
public class SongByCatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, container);
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        // type is compared with localized labels, and anything other than the categories, albums
        // or artist label falls to "banner_songs". Example: the albums label with id "7" gives
        // "album_songs", and the last argument becomes "album_songs7".
        String method = type.equals(getString(R.string.categories)) ? "cat_songs"
                : type.equals(getString(R.string.albums)) ? "album_songs"
                : type.equals(getString(R.string.artist)) ? "artist_songs" : "banner_songs";
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            LatestFragment songs = new LatestFragment();
            songs.setArguments(LatestFragment.list(method, id, "", "", method + id));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, songs).commit();
        }
    }
}
