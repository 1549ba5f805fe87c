/*
 * SongSearchTask calls onStart, then onEnd with status and found songs, artists, albums.
 */
package app.interfaces;

import app.models.Album;
import app.models.Artist;
import app.models.Song;

import java.util.ArrayList;

public interface SongSearchCallback {
    void onStart();

    void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
