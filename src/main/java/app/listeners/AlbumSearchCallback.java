/*
 * Hooks for an album request: start, then its results and status.
 */
package app.listeners;

import app.models.Album;

import java.util.ArrayList;

public interface AlbumSearchCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Album> albums);
}
