package app.adapters;

import android.content.Context;

import java.util.ArrayList;

import app.models.Playlist2;

/** A grid of the server's playlists; a spinner row follows them until hideFooter. */
public class PlaylistAdapter2 extends GridAdapter<Playlist2> {

    public PlaylistAdapter2(Context context, ArrayList<Playlist2> playlists) {
        super(context, playlists, true);
    }

    @Override
    String nameOf(Playlist2 playlist) {
        return playlist.getName();
    }

    @Override
    String imageOf(Playlist2 playlist) {
        return playlist.getImage();
    }

    /** Whether position is the spinner row. */
    public boolean isFooter(int position) {
        return isFooterAt(position);
    }

    /** Removes the spinner row: the server has no more playlists. */
    public void hideFooter() {
        removeFooter();
    }
}
