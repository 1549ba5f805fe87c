package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.models.Artist;

/**
 * A grid of artists, without a footer: ArtistFragment pages its list but has no call to remove one,
 * and its tap handler reads its own list at the tapped position, which a footer cell would overrun.
 */
public class ArtistAdapter extends GridAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(context, artists, false);
    }

    @Override
    String nameOf(Artist artist) {
        return artist.getName();
    }

    @Override
    String imageOf(Artist artist) {
        return artist.getImageThumb();
    }

    /** Whether the cell at position takes the grid's full width; no cell does, as there is no footer. */
    public boolean isFullSpan(int position) {
        return isFooterAt(position);
    }
}
