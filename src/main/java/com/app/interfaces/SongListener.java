/*
 * Hooks for LoadSingleSong: onStart first, then onEnd with the parsed songs.
 */
package com.app.interfaces;

import app.models.Song;

import java.util.ArrayList;

public interface SongListener {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Song> songs);
}
