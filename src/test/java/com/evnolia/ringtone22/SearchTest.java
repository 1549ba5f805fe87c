/*
 * Exercises catalogue search the way a user does, through MainActivity and the ScreenTest helpers.
 * Each test opens home, submits a query in the toolbar search box and reads the screen tagged with
 * the search title. It checks result totals, the list key and position that a tap writes to
 * AppState, and the activity a tap starts. Artist and album searches start from their drawer
 * screens, and their paging is checked after a query ends. Network loss, a stopped server, empty
 * results and a query sent before the last one finishes are driven by changing the shadow
 * connectivity and stopping or restarting contentServer.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.utils.AppState;

import app.albums.ArtistAlbumsFragment;
import app.albums.ArtistSearchFragment;
import app.albums.SongSearchFragment;

import org.junit.Test;

/** Searching the catalogue. */
public class SearchTest extends ScreenTest {

    @Test
    public void searchFindsSongsArtistsAndAlbumsAndOpensEach() {
        home();
        // Tapping the first trending row on home sets the playing list key to "trend" at index 0.
        row(list(main.findViewById(R.id.ll_home), R.id.rv_home_songs, 10), 0).performClick();
        assertPlays(main, "trend", 0, "Blue Hour Chime");
        // The true argument submits the query. "lantern" yields 3 songs, 1 artist and 1 album, as
        // the totals show.
        search(main).setQuery("lantern", true);
        Fragment found = screen(R.string.search);
        RecyclerView songs = list(found, R.id.rv_search_songs, 3);
        assertEquals("(3) (1) (1)", text(found, R.id.tv_search_songs_tot) + " " + text(found, R.id.tv_search_artist_tot)
                + " " + text(found, R.id.tv_search_albums_tot));
        // A found song plays from the "search" list, at the index of the tapped row.
        row(songs, 1).performClick();
        assertPlays(main, "search", 1, "Candle Walk");
        // touch is used here because these lists take taps through RecyclerItemClickListener,
        // which a plain performClick does not reach.
        touch(list(found, R.id.rv_search_artist, 1), 0);
        assertOpensSongs(main, R.string.artist, "2", "The Paper Lanterns");
        touch(list(found, R.id.rv_search_albums, 1), 0);
        assertOpensSongs(main, R.string.albums, "2", "Lantern Light");
        // Each pair links a "see all" view on the results screen to the title of the screen it
        // must open.
        int[][] links = {{R.id.tv_search_songs_all, R.string.search_songs}, {R.id.tv_search_artist, R.string.search_artist},
                {R.id.tv_search_albums, R.string.search_albums}};
        for (int[] link : links) {
            found.requireView().findViewById(link[0]).performClick();
            screen(link[1]);
        }
        // Back on home, a trending song plays from the trending list, not from the found songs.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // waitFor(() -> true) lets the pop finish before the back stack count is read again.
            main.onBackPressed();
            waitFor(() -> true);
        }
        row(main.findViewById(R.id.rv_home_songs), 0).performClick();
        assertPlays(main, "trend", 0, "Blue Hour Chime");
    }

    @Test
    public void aQueryWithSpacesReachesTheServerEncodedAndFindsTheSong() {
        home();
        search(main).setQuery("paper moon", true);
        // The space is sent as %20: the query is stored encoded in AppState.searchQuery.
        assertEquals("paper%20moon", AppState.searchQuery);
        assertEquals("Paper Moon Bell", text(list(screen(R.string.search), R.id.rv_search_songs, 1), 0, R.id.tv_row_card));
    }

    @Test
    public void allFoundSongsArePagedAndPlayable() {
        home();
        // A one-letter query matches enough songs that the full list has to page.
        search(main).setQuery("e", true);
        screen(R.string.search).requireView().findViewById(R.id.tv_search_songs_all).performClick();
        Fragment songs = screen(R.string.search_songs);
        assertTrue(songs instanceof SongSearchFragment);
        // 12 rows are reached only by scrolling down for more pages; row 11 is the last one, and
        // it plays from the "searche" list.
        RecyclerView list = scrollUntil(songs.requireView(), R.id.rv_latest, 12);
        row(list, 11).performClick();
        assertPlays(main, "searche", 11, "Blue Hour Chime");
    }

    @Test
    public void artistSearchOpensTheArtistsAlbumsAndSearchesAgainForANewQuery() {
        home();
        // Searching from the artist screen shows artist results instead of the combined search.
        drawer(R.id.nav_artist, R.string.artist);
        search(main).setQuery("ivy", true);
        Fragment found = screen(R.string.search_artist);
        assertTrue(found instanceof ArtistSearchFragment);
        RecyclerView grid = list(found, R.id.rv_cat, 1);
        assertEquals("Ivy Calder", text(grid, 0, R.id.tv_row_grid));
        // A second query on the same screen refills the same grid, so the test waits on the grid
        // it already holds.
        search(main).setQuery("the paper", true);
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && text(grid, 0, R.id.tv_row_grid).equals("The Paper Lanterns"));
        touch(grid, 0);
        Fragment albums = screen(R.string.albums);
        assertTrue(albums instanceof ArtistAlbumsFragment);
        assertEquals("The Paper Lanterns", text(albums, R.id.tv_artist));
    }

    @Test
    public void albumSearchOpensTheAlbumsSongs() {
        home();
        drawer(R.id.nav_albums, R.string.albums);
        search(main).setQuery("sky", true);
        touch(list(screen(R.string.search_albums), R.id.rv_albums, 1), 0);
        assertOpensSongs(main, R.string.albums, "5", "Open Sky Sessions");
    }

    @Test
    public void searchShowsNoNetworkServerErrorAndNothingFoundAndANewQueryReplacesTheResults() throws Exception {
        home();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the query shows the not-connected message. The saved NetworkInfo
        // is put back later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(main).setQuery("sky", true);
        Fragment found = screen(R.string.search);
        assertEquals(main.getString(R.string.err_internet_not_conn), text(found, R.id.tv_empty_msg));
        found.requireView().findViewById(R.id.btn_empty_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online again but with the server stopped, Try shows the server error. After the restart,
        // Try loads the results: "sky" has one album and no artists, so the artist total is hidden
        // and reads "".
        contentServer.stop(0);
        found.requireView().findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> text(found, R.id.tv_empty_msg).equals(main.getString(R.string.err_server)));
        restartServer();
        found.requireView().findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> text(found, R.id.tv_search_albums_tot).equals("(1)"));
        assertEquals("", text(found, R.id.tv_search_artist_tot));
        search(main).setQuery("zzz", true);
        waitFor(() -> text(found, R.id.tv_empty_msg).equals(main.getString(R.string.err_no_data_found)));
        // A query sent while the last one still loads: only its own results show.
        SearchView box = search(main);
        // "sky" is sent and replaced straight away by "lantern". The 500 ms pause gives any late
        // "sky" reply time to land, and the totals must still be lantern's.
        box.setQuery("sky", true);
        box.setQuery("lantern", true);
        waitFor(() -> text(found, R.id.tv_search_songs_tot).equals("(3)"));
        pause(500);
        assertEquals("(3) (1)", text(found, R.id.tv_search_songs_tot) + " " + text(found, R.id.tv_search_albums_tot));
        assertEquals("", text(found, R.id.tv_empty_msg));
        assertEquals("Paper Moon Bell", text(list(found, R.id.rv_search_songs, 3), 0, R.id.tv_row_card));
    }

    @Test
    public void aNewArtistOrAlbumQueryPagesOnAfterAnEndedOne() throws Exception {
        // Each row holds: data file, header, extra column (albums get artist_id 1), drawer item,
        // screen title, search screen title and list id.
        Object[][] kinds = {{"artists.tsv", "id\tname\n", "", R.id.nav_artist, R.string.artist, R.string.search_artist, R.id.rv_cat},
                {"albums.tsv", "id\tname\tartist_id\n", "\t1", R.id.nav_albums, R.string.albums, R.string.search_albums, R.id.rv_albums}};
        for (Object[] kind : kinds) {
            StringBuilder data = new StringBuilder((String) kind[1]);
            // Writes Record 1 to Record 14. "record 1" matches 1 and 10 to 14, which is 6 rows,
            // and "record" matches all 14.
            for (int id = 1; id <= 14; id++) data.append(id).append("\tRecord ").append(id).append(kind[2]).append("\n");
            serveData((String) kind[0], data.toString());
            // home() launches MainActivity again, so each kind starts fresh on the data just
            // served.
            home();
            drawer((Integer) kind[3], (Integer) kind[4]);
            search(main).setQuery("record 1", true);
            // The first query pages to its end at 6 rows. The next query must page again up to 14,
            // so the ended state must not carry over.
            scrollUntil(screen((Integer) kind[5]).requireView(), (Integer) kind[6], 6);
            pause(300);
            search(main).setQuery("record", true);
            scrollUntil(screen((Integer) kind[5]).requireView(), (Integer) kind[6], 14);
            // A query sent while the last one still loads: only its own results show.
            SearchView box = search(main);
            // The query is replaced before it finishes. After the pause, only the 6 rows of
            // "record 1" may be present, with no late rows appended from "record".
            box.setQuery("record", true);
            box.setQuery("record 1", true);
            RecyclerView found = scrollUntil(screen((Integer) kind[5]).requireView(), (Integer) kind[6], 6);
            pause(500);
            assertEquals(6, found.getAdapter().getItemCount());
        }
    }
}
