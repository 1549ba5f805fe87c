/*
 * Hooks for a playlist request: start, then status, code, message, Playlist2 list.
 */
package app.core.interfaces;

import app.models.Playlist2;

import java.util.ArrayList;

public interface PlaylistCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Playlist2> playlists);
}
