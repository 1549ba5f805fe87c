/*
 * Receives a load's start, then its status, message and four lists: banners, albums, artists and
 * songs.
 */
package app.listeners;

import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;

import java.util.ArrayList;

public interface HomeDataListener {
    void onStart();

    void onDataLoaded(String status, String message, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs);
}
