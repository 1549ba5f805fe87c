/*
 * Hooks for an artist request: start, then its results and status.
 */
package app.listeners;

import app.models.Artist;

import java.util.ArrayList;

public interface ArtistListCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Artist> artists);
}
