package app.albums;

import com.evnolia.utils.AppState;

/** Every song found for AppState.searchQuery, paged, as the latest list is. */
public class SongSearchFragment extends LatestFragment {

    public SongSearchFragment() {
        setArguments(list("song_search", "", AppState.searchQuery, "song", "search" + AppState.searchQuery));
    }
}
