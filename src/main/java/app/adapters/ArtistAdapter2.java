package app.adapters;

import java.util.ArrayList;

import app.models.Artist;

/** Artists as horizontal cards (image and name). Taps are handled by the caller. */
public class ArtistAdapter2 extends CardAdapter<Artist> {

    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, Artist::getImageThumb, Artist::getName);
    }
}
