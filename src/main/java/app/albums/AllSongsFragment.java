package app.albums;

/** Every song of the server, paged, as the latest list is. */
public class AllSongsFragment extends LatestFragment {

    public AllSongsFragment() {
        setArguments(list("all_songs", "", "", "", "all"));
    }
}
