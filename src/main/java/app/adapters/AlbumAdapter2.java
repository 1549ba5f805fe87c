package app.adapters;

import java.util.ArrayList;

import app.models.Album;

/** Albums as horizontal cards (image and name). Taps are handled by the caller. */
public class AlbumAdapter2 extends CardAdapter<Album> {

    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums, Album::getImageThumb, Album::getName);
    }
}
