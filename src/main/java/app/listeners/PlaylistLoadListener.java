/*
 * Hooks for a songs request: start, then status, code, message, songs.
 */
package app.listeners;

import app.models.Song;

import java.util.ArrayList;

public interface PlaylistLoadListener {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Song> songs);
}
