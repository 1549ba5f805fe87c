/*
 * Robolectric tests of the catalogue screens: home, latest, categories, artists, albums, server
 * playlists, all songs and search, plus the activities that list one category, album, artist,
 * banner or playlist. The data comes from a local content server that reads stubs/server/data.
 * Each test opens a screen through the bottom bar, the drawer or a tap. It then checks the rows
 * shown, which screen a tap opens, and which queue key, position and title a tapped song starts.
 * Some tests replace served files with serveData, stop and restart the server, or clear the
 * shadowed network to reach the paging, retry and empty states.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.item.PlayStateEvent;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;

import app.albums.AlbumsFragment;
import app.albums.AllSongsFragment;
import app.albums.ArtistAlbumsFragment;
import app.albums.ArtistFragment;
import app.albums.SearchFragment;
import app.models.Playlist2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Browsing the server's catalogue. */
public class BrowseTest extends ScreenTest {

    @Test
    public void homeShowsItsSectionsAndEachTapOpensItsScreen() {
        // The recent songs are stored before home() so that the home screen finds three of them
        // when it first builds its recent row.
        DatabaseHelper recent = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Ids 1, 2 and 3 are added in that order, and Song 3 is expected at row 0, so the recent
        // row lists the latest addition first.
        for (String id : new String[]{"1", "2", "3"}) recent.addRecentSong(PlayerTest.song(id), true);
        home();
        // The last argument is the row count each home list must reach: 10 trending songs, the 3
        // recents, 4 artists and 5 albums.
        RecyclerView songs = list(main.findViewById(R.id.ll_home), R.id.rv_home_songs, 10);
        RecyclerView recents = list(main.findViewById(R.id.ll_home), R.id.rv_home_recent, 3);
        RecyclerView artists = list(main.findViewById(R.id.ll_home), R.id.rv_home_artist, 4);
        RecyclerView albums = list(main.findViewById(R.id.ll_home), R.id.rv_home_albums, 5);
        assertEquals("Blue Hour Chime", text(songs, 0, R.id.tv_row_card));
        assertEquals("Song 3", text(recents, 0, R.id.tv_row_card));

        ViewPager banners = main.findViewById(R.id.viewPager_home);
        // The banner pager starts on item 1. Only idling the main looper for four seconds moves it
        // to item 2, so the slide runs on a posted delay.
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, banners.getCurrentItem());
        // The Staff Picks banner is found by its title among the pager's child views, because the
        // order of the children need not match the item positions.
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tv_row_banner)).getText().toString().equals("Staff Picks")) page.performClick();
        }
        assertOpensSongs(main, R.string.banner, "3", "Staff Picks");

        // The third trending row must start the "trend" queue at position 2, so the position is
        // the row's index.
        row(songs, 2).performClick();
        assertPlays(main, "trend", 2, "Northern Pulse");
        row(recents, 1).performClick();
        assertPlays(main, "recent", 1, "Song 2");
        touch(albums, 4);
        assertOpensSongs(main, R.string.albums, "5", "Open Sky Sessions");

        // Before this tap the album's song list was opened over home, so back is needed first; the
        // artist's screen is registered under the albums title.
        touch(artists, 2);
        assertEquals("Ivy Calder", text(screen(R.string.albums), R.id.tv_artist));
        // Each pair holds a home "see all" link and the title the opened screen is registered
        // under. The opened array gives the fragment class expected for each pair.
        int[][] links = {{R.id.tv_home_songs_all, R.string.all_songs}, {R.id.tv_home_artist_all, R.string.artist},
                {R.id.tv_home_albums_all, R.string.albums}};
        Class<?>[] opened = {AllSongsFragment.class, ArtistFragment.class, AlbumsFragment.class};
        for (int i = 0; i < links.length; i++) {
            // Back pops the screen opened on the previous pass, and the wait for an empty back
            // stack makes home's links reachable before the next click.
            main.onBackPressed();
            waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
            main.findViewById(links[i][0]).performClick();
            assertEquals(opened[i], screen(links[i][1]).getClass());
        }
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // Submitting the query (true) opens the search screen, where a mere filter would not.
        search(main).setQuery("sky", true);
        assertTrue(screen(R.string.search) instanceof SearchFragment);
    }

    @Test
    public void categoriesFilterAndOpenTheirSongs() {
        home();
        Fragment categories = bottomBar(2, R.string.categories);
        RecyclerView grid = list(categories, R.id.rv_cat, 4);
        search(main).setQuery("CALM", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        touch(grid, 0);
        assertOpensSongs(main, R.string.categories, "2", "Calm");
    }

    @Test
    public void latestPagesFiltersAndPlaysFromTheTappedSongWhoseRowIsMarked() {
        home();
        // Reaching 12 rows needs a second page after the first 10, which scrollUntil brings in by
        // scrolling.
        RecyclerView songs = scrollUntil(bottomBar(1, R.string.latest).requireView(), R.id.rv_latest, 12);
        search(main).setQuery("sky", false);
        waitFor(() -> songs.getAdapter().getItemCount() == 1);
        row(songs, 0).performClick();
        assertPlays(main, "lat", 3, "Open Sky");
        // Tapping the one filtered row starts at position 3 of the "lat" queue, yet the queue
        // holds all 12 loaded songs, not the filtered one.
        assertEquals(12, AppState.songList.size());
        TextView title = row(songs, 0).findViewById(R.id.tv_row_song_title);
        int accent = ContextCompat.getColor(main, R.color.colorAccent);
        // A sticky play-state event makes the list mark the playing song's row; the title turning
        // the accent colour is that mark.
        AppEventHub.getBus().postSticky(new PlayStateEvent());
        waitFor(() -> title.getCurrentTextColor() == accent);

        // The set-as button needs storage, contacts and settings-write permissions; they are
        // granted only now, after the play checks above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_SETTINGS);
        row(songs, 0).findViewById(R.id.iv_row_song_set_as).performClick();
        // The ringtone file is named after the song's id, 9.wav, in a folder named after the app
        // under the external downloads directory.
        File tone = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), main.getString(R.string.app_name) + "/9.wav");
        waitFor(() -> Uri.fromFile(tone).equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void anArtistOpensItsAlbumsThenAnAlbumsOrAllItsSongs() {
        home();
        // Row 0 of the artist list is Marlow Reed, and its second album is the one with id 4.
        touch(list(drawer(R.id.nav_artist, R.string.artist), R.id.rv_cat, 4), 0);
        Fragment albums = screen(R.string.albums);
        assertTrue(albums instanceof ArtistAlbumsFragment);
        assertEquals("Marlow Reed", text(albums, R.id.tv_artist));
        touch(list(albums, R.id.rv_albums, 2), 1);
        assertOpensSongs(main, R.string.albums, "4", "Salt and Cedar");
        albums.requireView().findViewById(R.id.ll_artist_all_songs).performClick();
        // The all-songs link of the artist's screen lists the songs of artist id 1 under the
        // artist title.
        assertOpensSongs(main, R.string.artist, "1", "Marlow Reed");
    }

    @Test
    public void albumsOpenTheirSongs() {
        home();
        touch(list(drawer(R.id.nav_albums, R.string.albums), R.id.rv_albums, 5), 2);
        assertOpensSongs(main, R.string.albums, "3", "Glass Rivers");
    }

    @Test
    public void aServerPlaylistShowsItsCountAndImagePagesFiltersAndPlays() {
        home();
        touch(list(drawer(R.id.nav_playlist, R.string.playlist), R.id.rv_albums, 3), 2);
        // Robolectric only records the intent that the tap starts, so the test reads the Playlist2
        // extra and launches the activity from that intent itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Everything Mix", ((Playlist2) open.getSerializableExtra("item")).getName());
        SongByServerPlaylistActivity playlist = launch(SongByServerPlaylistActivity.class, open);
        RecyclerView songs = list(playlist.getWindow().getDecorView(), R.id.rv_song_by_playlist, 10);
        TextView count = playlist.findViewById(R.id.tv_playlist_no_song);
        // The count shows the loaded rows: 10 after the first page and 12 after the next, not a
        // total sent by the server.
        assertEquals("10 " + playlist.getString(R.string.songs), count.getText().toString());
        // The collapsing header image loads after the list, so its drawable is awaited rather than
        // checked at once.
        waitFor(() -> ((ImageView) playlist.findViewById(R.id.iv_collapse_playlist)).getDrawable() != null);
        pagesOnOnceOnline(playlist.getWindow().getDecorView(), R.id.rv_song_by_playlist, 12);
        assertEquals("12 " + playlist.getString(R.string.songs), count.getText().toString());
        search(playlist).setQuery("moon", false);
        waitFor(() -> songs.getAdapter().getItemCount() == 1);
        row(songs, 0).performClick();
        // Filtering to "moon" leaves one row, whose song sits at index 2 of the playlist's full
        // list under the key serverplay3.
        assertPlays(playlist, "serverplay3", 2, "Paper Moon Bell");
    }

    @Test
    public void allSongsPlayFromTheTappedSong() {
        home();
        row(list(drawer(R.id.nav_allsongs, R.string.all_songs), R.id.rv_latest, 10), 1).performClick();
        assertPlays(main, "all", 1, "Harbour Lights");
    }

    @Test
    public void songByCatListsTheSongsOfACategoryAlbumArtistOrBanner() {
        // Each row holds the type title resource, the id extra, the expected row count, the first
        // title and the expected queue key. The key is a prefix for the type followed by the id,
        // for example album_songs plus "5".
        Object[][] kinds = {{R.string.categories, "1", 4, "Paper Moon Bell", "cat_songs1"}, {R.string.albums, "5", 2, "Open Sky", "album_songs5"},
                {R.string.artist, "3", 3, "Silver Stream", "artist_songs3"}, {R.string.banner, "2", 3, "Morning Tide", "banner_songs2"}};
        for (Object[] kind : kinds) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                    .putExtra("type", RuntimeEnvironment.getApplication().getString((Integer) kind[0]))
                    .putExtra("id", (String) kind[1]).putExtra("name", "Kind " + kind[1]);
            SongByCatActivity songs = launch(SongByCatActivity.class, intent);
            assertEquals("Kind " + kind[1], songs.getSupportActionBar().getTitle());
            RecyclerView list = list(songs.getWindow().getDecorView(), R.id.rv_latest, (Integer) kind[2]);
            assertEquals(kind[3], text(list, 0, R.id.tv_row_song_title));
            row(list, 0).performClick();
            assertPlays(songs, (String) kind[4], 0, (String) kind[3]);
        }
    }

    @Test
    public void pagingMovesOnAfterItemsAsksAFailedPageAgainAndStopsAtAnEmptyOne() throws Exception {
        home();
        Fragment latest = bottomBar(1, R.string.latest);
        RecyclerView songs = list(latest, R.id.rv_latest, 10);
        // With the server stopped, the scroll below asks for page two and fails; pause gives the
        // failed request time to finish.
        contentServer.stop(0);
        scrollDown(songs);
        pause(500);
        restartServer();
        // After the restart, more scrolling must ask for the failed page again and reach 12 rows.
        scrollUntil(latest.requireView(), R.id.rv_latest, 12);
        scrollDown(songs);
        pause(500);
        // The stub song file gets ten more tab-separated rows, ids 13 to 22, served only after the
        // empty page at the end of the 12 has been met.
        StringBuilder more = new StringBuilder(Files.readString(Paths.get("stubs/server/data/songs.tsv")));
        for (int id = 13; id <= 22; id++) more.append(id).append("\tSong ").append(id).append("\t1\t1\t\t\tNew\t2023-01-01\n");
        serveData("songs.tsv", more.toString());
        scrollDown(songs);
        pause(500);
        // The count stays at 12 even though 22 songs are now served, so an empty page ends paging
        // for this list.
        assertEquals(12, songs.getAdapter().getItemCount());
        // An empty page hides the grid's footer at once: no more scrolling comes when all is shown.
        list(bottomBar(2, R.string.categories), R.id.rv_cat, 4);
        // A drag near the end asks for the next page once, however many scroll callbacks it makes.
        StringBuilder lists = new StringBuilder("id\tname\tsong_ids\n");
        // Fourteen playlists, each holding song 1, give the grid two pages: 11 rows at first and
        // 14 in all.
        for (int id = 1; id <= 14; id++) lists.append(id).append("\tList ").append(id).append("\t1\n");
        serveData("playlists.tsv", lists.toString());
        Fragment playlists = drawer(R.id.nav_playlist, R.string.playlist);
        RecyclerView grid = list(playlists, R.id.rv_albums, 11);
        // Forty 20-pixel scrolls make many scroll callbacks near the end of the grid; the grid
        // must still end at 14 rows.
        for (int i = 0; i < 40; i++) grid.scrollBy(0, 20);
        scrollUntil(playlists.requireView(), R.id.rv_albums, 14);
        // A view made anew lists from the first page again.
        remakeView(playlists);
        // After remakeView the grid must page up to 14 again, which it can only do by starting
        // over from its first page.
        scrollUntil(playlists.requireView(), R.id.rv_albums, 14);
    }

    @Test
    public void aPageAskedForWithoutANetworkIsAskedForAgainOnceItIsBack() throws Exception {
        // Fourteen rows are served for categories, artists and albums, all albums under artist 1,
        // so each of these lists has a second page.
        StringBuilder named = new StringBuilder("id\tname\n"), albums = new StringBuilder("id\tname\tartist_id\n");
        for (int id = 1; id <= 14; id++) {
            named.append(id).append("\tRecord ").append(id).append("\n");
            albums.append(id).append("\tRecord ").append(id).append("\t1\n");
        }
        // The same name-only rows serve as both categories and artists.
        serveData("categories.tsv", named.toString(), "artists.tsv", named.toString(), "albums.tsv", albums.toString());
        home();
        pagesOnOnceOnline(bottomBar(1, R.string.latest).requireView(), R.id.rv_latest, 12);
        pagesOnOnceOnline(bottomBar(2, R.string.categories).requireView(), R.id.rv_cat, 14);
        pagesOnOnceOnline(drawer(R.id.nav_artist, R.string.artist).requireView(), R.id.rv_cat, 14);
        // The word "record" matches every served name, so the search screens also list 14 once
        // paged.
        search(main).setQuery("record", true);
        pagesOnOnceOnline(screen(R.string.search_artist).requireView(), R.id.rv_cat, 14);
        // Back leaves the search screen before the albums are opened from the drawer.
        main.onBackPressed();
        pagesOnOnceOnline(drawer(R.id.nav_albums, R.string.albums).requireView(), R.id.rv_albums, 14);
        search(main).setQuery("record", true);
        pagesOnOnceOnline(screen(R.string.search_albums).requireView(), R.id.rv_albums, 14);
    }

    @Test
    public void leavingHomeBeforeItsBannersFirstSlideStopsTheSlides() {
        home();
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        bottomBar(2, R.string.categories);
        // Five seconds is more than the four that moved the pager in the home test, so staying on
        // item 1 shows the slides stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void aTapInTheListAlreadyPlayingOnlyMovesThePositionAndTheQueueGrowsWithIt() {
        home();
        RecyclerView songs = list(bottomBar(1, R.string.latest), R.id.rv_latest, 10);
        // The first tap in a new list builds the queue and sets isNewAdded. The test clears the
        // flag to see whether a later tap sets it again.
        row(songs, 0).performClick();
        assertTrue(AppState.isNewAdded);
        AppState.isNewAdded = false;
        scrollDown(songs);
        // Paging the list that is already playing appends the new page to the queue, bringing it
        // to 12.
        waitFor(() -> AppState.songList.size() == 12);
        // One song is removed so that a rebuild of the queue would show up as a return to 12.
        AppState.songList.remove(11);
        row(songs, 2).performClick();
        assertPlays(main, "lat", 2, "Northern Pulse");
        // The queue stays at 11 and the flag stays false, so the second tap only moved the
        // position.
        assertEquals(11, AppState.songList.size());
        assertFalse(AppState.isNewAdded);
    }

    @Test
    public void noNetworkServerErrorAndNothingFoundShowTheirStatesWithRetryAndDownloads() throws Exception {
        home();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after each offline step; a null network
        // is what the shadow reports as no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Fragment home = bottomBar(0, R.string.home);
        home.requireView().findViewById(R.id.btn_empty_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.requireView().findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> home.requireView().findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);

        // Each entry holds where to open the screen, its title and its empty-result message.
        // Values below 3 are bottom-bar positions and the others are drawer item ids.
        int[][] screens = {{1, R.string.latest, R.string.err_no_songs_found}, {2, R.string.categories, R.string.err_no_cat_found},
                {R.id.nav_playlist, R.string.playlist, R.string.err_no_playlist_found},
                {R.id.nav_albums, R.string.albums, R.string.err_no_albums_found}, {R.id.nav_artist, R.string.artist, R.string.err_no_artist_found}};
        // The files are in the same order as the screens, one for each screen's data.
        String[] files = {"songs.tsv", "categories.tsv", "playlists.tsv", "albums.tsv", "artists.tsv"};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Fragment screen = screens[i][0] < 3 ? bottomBar(screens[i][0], screens[i][1]) : drawer(screens[i][0], screens[i][1]);
            assertEquals(main.getString(R.string.err_internet_not_conn), text(screen, R.id.tv_empty_msg));
            screen.requireView().findViewById(R.id.btn_empty_downloads).performClick();
            assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            shadowOf(connectivity).setActiveNetworkInfo(network);
            contentServer.stop(0);
            screen.requireView().findViewById(R.id.btn_empty_try).performClick();
            waitFor(() -> text(screen, R.id.tv_empty_msg).equals(main.getString(R.string.err_server)));
            // Only the stub file's header line is served, so the screen gets columns and no rows
            // and shows its nothing-found message.
            serveData(files[i], Files.readAllLines(Paths.get("stubs/server/data", files[i])).get(0) + "\n");
            screen.requireView().findViewById(R.id.btn_empty_try).performClick();
            int nothing = screens[i][2];
            waitFor(() -> text(screen, R.id.tv_empty_msg).equals(main.getString(nothing)));
            restartServer();
            screen.requireView().findViewById(R.id.btn_empty_try).performClick();
            // After the restart, a retry loads rows again and the empty message is cleared.
            waitFor(() -> text(screen, R.id.tv_empty_msg).isEmpty());
        }
    }
}
