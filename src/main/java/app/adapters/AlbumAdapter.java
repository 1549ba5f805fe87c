package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.models.Album;

/** A grid of albums; withFooter: a spinner row follows them until hideProgress (server lists). */
public class AlbumAdapter extends GridAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean withFooter) {
        super(context, albums, withFooter);
    }

    @Override
    String nameOf(Album album) {
        return album.getName();
    }

    @Override
    String imageOf(Album album) {
        return album.getImageThumb();
    }

    /** Whether position is the spinner row. */
    public boolean isProgressItem(int position) {
        return isFooterAt(position);
    }

    /** Removes the spinner row: the server has no more albums. */
    public void hideProgress() {
        removeFooter();
    }
}
