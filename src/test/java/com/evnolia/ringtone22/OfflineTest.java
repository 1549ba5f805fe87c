/*
 * Runs the offline library against DeviceMedia, a content provider registered under the media
 * authority that builds cursors from a static song table and logs each table queried. Helpers
 * launch or follow activities, switch the ViewPager tabs and wait until a RecyclerView has laid
 * out an expected row count. The tests then drive touches and clicks and assert on AppState, the
 * started intents and the DatabaseHelper playlists. The `@Before` method refills SONGS and QUERIES
 * and registers the provider before each test. The read-once test relies on QUERIES starting
 * empty.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;
import com.google.android.material.tabs.TabLayout;

import app.albums.AlbumsFragment2;
import app.albums.ArtistsFragment;
import app.albums.MyPlaylistFragment2;
import app.models.Playlist;
import app.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/** The device's music, offline: its albums, artists and the offline playlists. */
public class OfflineTest extends AppTest {

    /** MediaStore on a device holding SONGS: answers the audio media, albums and artists queries. */
    public static class DeviceMedia extends ContentProvider {
        /** id, title, artist id, artist, album id, album. */
        static final List<String[]> SONGS = new ArrayList<>();
        /**
         * Records the last path segment of each query in call order, which lets a test assert how
         * often and in what order each table was read. The synchronized wrapper keeps adds from a
         * query on another thread from being lost.
         */
        static final List<String> QUERIES = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table is the URI's last segment: "albums" and "artists" get their own rows, and
            // any other segment is answered as the audio media table.
            String table = uri.getLastPathSegment();
            QUERIES.add(table);
            // A TreeMap keyed by album id, artist id or title merges songs that share a key and
            // sorts rows by the key string. With the three songs from setup, the albums query
            // yields "20" then "21", and the songs query yields Alder Road, Birch Lane, Cedar Way.
            TreeMap<String, Object[]> rows = new TreeMap<>();
            for (String[] s : SONGS) {
                // A later song with the same album id overwrites the row. Album 20 therefore ends
                // with artist "Kit Marsh", taken from song 103, not "June Fields" from song 101.
                if (table.equals("albums")) rows.put(s[4], new Object[]{s[4], s[5], s[3]});
                else if (table.equals("artists")) rows.put(s[2], new Object[]{s[2], s[3]});
                else if (args == null || args[0].equals(selection.contains("artist_id") ? s[2] : s[4])) rows.put(s[1], new Object[]{s[0], s[1], s[3], s[4]});
            }
            // Column names follow the row arrays built above, so each Object[] lines up with its
            // cursor's columns.
            MatrixCursor cursor = new MatrixCursor(table.equals("albums") ? new String[]{"_id", "album", "artist"}
                    : table.equals("artists") ? new String[]{"_id", "artist"} : new String[]{"_id", "title", "artist", "album_id"});
            rows.values().forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Uses the Robolectric application, so playlists written here are the ones the activities
     * read.
     */
    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Before
    public void putSongsOnTheDevice() {
        // SONGS is static and shared by every test, so it is rebuilt here. A test can clear it
        // after this method runs to simulate an empty device.
        DeviceMedia.SONGS.clear();
        // Columns are id, title, artist id, artist, album id, album. Two songs share album 20 and
        // two share artist 7, so both album and artist lists come out with two rows.
        DeviceMedia.SONGS.add(new String[]{"101", "Alder Road", "7", "June Fields", "20", "Home Tapes"});
        DeviceMedia.SONGS.add(new String[]{"102", "Birch Lane", "7", "June Fields", "21", "Night Tapes"});
        DeviceMedia.SONGS.add(new String[]{"103", "Cedar Way", "8", "Kit Marsh", "20", "Home Tapes"});
        // Cleared so the read-once assertion counts only this test's queries.
        DeviceMedia.QUERIES.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    private static void allowStorage() {
        // Granting on the application's shadow makes permission checks report
        // READ_EXTERNAL_STORAGE as granted from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private OfflineMusicActivity library() {
        allowStorage();
        return launch(OfflineMusicActivity.class);
    }

    /**
     * The URL is a media content URI for the id, and the title is "Tune " plus the id, which the
     * playlist order assertions read back.
     */
    private static Song deviceSong(String id) {
        return new Song(id, "Tune " + id, "Me", "", "content://media/external/audio/media/" + id, "", "", "0", "", "0", false);
    }

    /** Taps a grid row the way a finger does: its clicks come from the list's touch listener. */
    static void touch(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // pass a list that rows() has already waited on.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A DOWN then UP at the row's centre goes through the list's touch dispatch, reaching its
        // item touch listener the way a real tap does, which a plain performClick on the row would
        // bypass.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0));
        }
    }

    /**
     * Switches pages without smooth scrolling, then returns the first fragment in the manager that
     * is an instance of type. If none is found it throws an AssertionError naming the class.
     */
    private static <T extends Fragment> T tab(OfflineMusicActivity activity, int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.vp_offline_music)).setCurrentItem(position, false);
        // The condition is already true, so the call serves only as a wait that lets the page
        // switch settle before the fragments are read.
        waitFor(() -> true);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type);
    }

    /** The list of a fragment once its rows are laid out (count rows). */
    private static RecyclerView rows(View screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // The adapter must exist and hold exactly count items, and for count above zero the last
        // row must be bound. For count 0 only the item count is checked, so the wait works on an
        // empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static String emptyText(View screen) {
        // The message TextView sits inside the fl_empty container, so the lookup goes through that
        // container first.
        return ((TextView) screen.findViewById(R.id.fl_empty).findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Each call takes the next recorded start from this activity's shadow, so repeated follows
        // walk its starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Relaunches with the very intent that was started, so extras such as pid or item reach
        // the new activity.
        return launch(type, intent);
    }

    /** The storage prompt of an offline start, answered. */
    private OfflineMusicActivity startOffline(int answer) {
        // Launching MainActivity with no network must hand over to OfflineMusicActivity. That
        // activity's last permission request must be for storage reading alone.
        OfflineMusicActivity activity = follow(launch(MainActivity.class), OfflineMusicActivity.class);
        assertFalse(AppState.isOnline);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // The grant is made before the result is delivered, so a permission check during the
        // callback agrees with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) allowStorage();
        // The result is delivered by calling onRequestPermissionsResult directly with the
        // request's own code and permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void withoutANetworkTheLaunchAsksForStorageThenOpensTheDeviceLibraryInThreeTabs() {
        // A null active network makes the app see no connection. The setting holds for both
        // launches in this test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OfflineMusicActivity refused = startOffline(PackageManager.PERMISSION_DENIED);
        assertEquals(refused.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        // After a refusal the toast is shown and the device media is never queried.
        assertTrue(DeviceMedia.QUERIES.isEmpty());

        OfflineMusicActivity activity = startOffline(PackageManager.PERMISSION_GRANTED);
        TabLayout tabs = activity.findViewById(R.id.tab_offline_music);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.playlist), tabs.getTabAt(2).getText());
        // Two album rows result because songs 101 and 103 share album 20.
        RecyclerView albums = rows(tab(activity, 0, AlbumsFragment2.class).getView(), R.id.rv_albums, 2);
        // The second album, id 21, gets an album-art URI ending in its own id.
        assertEquals("content://media/external/audio/albumart/21", AppState.albums.get(1).getImageThumb());
        rows(tab(activity, 1, ArtistsFragment.class).getView(), R.id.rv_cat, 2);
        View playlists = tab(activity, 2, MyPlaylistFragment2.class).getView();
        assertEquals(activity.getString(R.string.err_no_playlist_found), emptyText(playlists));
        // Two artists, ids 7 and 8, are kept in AppState after their tab was shown.
        assertEquals(2, AppState.artists.size());
        // Back on Albums after Playlist, its list still stands.
        assertEquals(albums, rows(tab(activity, 0, AlbumsFragment2.class).getView(), R.id.rv_albums, 2));
        assertEquals(View.VISIBLE, albums.getVisibility());
        // Views made anew list them again when shown.
        remakeView(tab(activity, 1, ArtistsFragment.class));
        remakeView(tab(activity, 0, AlbumsFragment2.class));
        rows(tab(activity, 0, AlbumsFragment2.class).getView(), R.id.rv_albums, 2);
        rows(tab(activity, 1, ArtistsFragment.class).getView(), R.id.rv_cat, 2);
    }

    @Test
    public void anAlbumOrArtistTapListsItsDeviceSongsWhichPlayOffline() {
        OfflineMusicActivity activity = library();
        // Album row 0 is album 20, since the provider sorts "20" before "21", so its songs are
        // Alder Road and Cedar Way.
        touch(rows(tab(activity, 0, AlbumsFragment2.class).getView(), R.id.rv_albums, 2), 0);
        SongByOfflineActivity album = follow(activity, SongByOfflineActivity.class);
        RecyclerView songs = rows(album.findViewById(android.R.id.content), R.id.rv_song_by_cat, 2);
        assertEquals("Cedar Way", LibraryTest.title(songs, 1));
        // Clicking row 1 plays Cedar Way, song 103, so the queue's current URL must be its media
        // URI.
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(album).getNextStartedService().getAction());
        assertFalse(AppState.isOnline);
        assertEquals("content://media/external/audio/media/103", AppState.songList.get(AppState.playPosition).getUrl());

        // Artist row 0 is artist 7, June Fields, whose songs sort as Alder Road then Birch Lane.
        touch(rows(tab(activity, 1, ArtistsFragment.class).getView(), R.id.rv_cat, 2), 0);
        SongByOfflineActivity artist = follow(activity, SongByOfflineActivity.class);
        songs = rows(artist.findViewById(android.R.id.content), R.id.rv_song_by_cat, 2);
        assertEquals("June Fields", artist.getSupportActionBar().getTitle());
        assertEquals("Birch Lane", LibraryTest.title(songs, 1));
    }

    @Test
    public void anOfflinePlaylistIsAddedOpenedPlayedAndGetsSongsAdded() {
        OfflineMusicActivity activity = library();
        View screen = tab(activity, 2, MyPlaylistFragment2.class).getView();
        // A blank name must leave the dialog open, while "Walk" is accepted and closes it.
        for (String name : new String[]{" ", "Walk"}) {
            screen.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
            dialog.findViewById(R.id.button_addplay_add).performClick();
            assertEquals(name.isBlank(), dialog.isShowing());
        }
        Playlist walk = database.loadPlaylists(false).get(0);
        // Only the playlist list loaded with false holds Walk; the list for true stays empty.
        assertTrue(database.loadPlaylists(true).isEmpty());
        // The song is written straight to the database, so the playlist row shows one entry when
        // the list lays out.
        database.addToPlaylist(walk.getId(), deviceSong("102"));
        rows(screen, R.id.rv_myplaylist, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        SongByOFFPlaylistActivity playlist = follow(activity, SongByOFFPlaylistActivity.class);
        RecyclerView songs = rows(playlist.findViewById(android.R.id.content), R.id.rv_song_by_cat, 1);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(playlist).getNextStartedService().getAction());
        // Playing from the playlist sets the current list key to "offplay" followed by the
        // playlist id.
        assertEquals("offplay" + walk.getId(), AppState.currentListKey);
        shadowOf(playlist).clickMenuItem(R.id.menu_add_songs);
        Intent add = shadowOf(playlist).getNextStartedActivity();
        assertEquals(Add2OfflinePlaylistActivity.class.getName(), add.getComponent().getClassName());
        // The add-songs menu passes the playlist id as the "pid" extra.
        assertEquals(walk.getId(), add.getStringExtra("pid"));
    }

    /** Checks the rows at these positions and adds them. */
    private void pick(SelectSongActivity select, int count, int... positions) {
        ListView list = select.findViewById(R.id.lv_select_song);
        // Waits until the adapter holds the expected count, so the clicks land on loaded rows.
        waitFor(() -> list.getAdapter().getCount() == count);
        // Each click passes the adapter's own view for that position, with the position doubling
        // as the item id.
        for (int position : positions) list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        select.findViewById(R.id.btn_select_song_add).performClick();
        // Pressing add must finish the select screen, which shows that the picked songs were
        // accepted.
        assertTrue(select.isFinishing());
    }

    @Test
    public void songsAreAddedFromTheDeviceTheRecentSongsOrAnotherPlaylist() {
        allowStorage();
        // addPlaylist returns the playlist list, so Walk is read at index 0 and, after the second
        // add, Old at index 1.
        Playlist walk = database.addPlaylist("Walk", false).get(0);
        Playlist old = database.addPlaylist("Old", false).get(1);
        database.addToPlaylist(old.getId(), deviceSong("9"));
        // Two recent songs are stored, one with false and one with true, but only one row is
        // offered when picking from recent.
        database.addRecentSong(deviceSong("8"), false);
        database.addRecentSong(PlayerTest.song("3"), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByOFFPlaylistActivity.class).putExtra("item", walk);
        SongByOFFPlaylistActivity playlist = launch(SongByOFFPlaylistActivity.class, intent);
        Add2OfflinePlaylistActivity add = launch(Add2OfflinePlaylistActivity.class,
                new Intent(playlist, Add2OfflinePlaylistActivity.class).putExtra("pid", walk.getId()));
        add.findViewById(R.id.ll_local).performClick();
        // The device offers three songs in title order, so positions 0 and 2 are Alder Road and
        // Cedar Way.
        pick(follow(add, SelectSongActivity.class), 3, 0, 2);
        add.findViewById(R.id.ll_recent).performClick();
        pick(follow(add, SelectSongActivity.class), 1, 0);
        // The add screen lists both playlists; row 1 is Old, whose single song is Tune 9.
        rows(add.findViewById(android.R.id.content), R.id.rv_add_2_offplay, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        pick(follow(add, SelectSongActivity.class), 1, 0);

        // The playlist screen is only restarted, so its list must reload on that call alone. The
        // expected order is the order the songs were added: Alder Road, Cedar Way, Tune 8, Tune 9.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(playlist);
        RecyclerView songs = rows(playlist.findViewById(android.R.id.content), R.id.rv_song_by_cat, 4);
        assertEquals("Alder Road", LibraryTest.title(songs, 0));
        assertEquals("Cedar Way", LibraryTest.title(songs, 1));
        assertEquals("Tune 8", LibraryTest.title(songs, 2));
        assertEquals("Tune 9", LibraryTest.title(songs, 3));
    }

    @Test
    public void theOfflinePlaylistListsShowPlaylistsMadeWhileTheyWereAway() {
        allowStorage();
        // Built through controllers rather than launch so the test can pause and resume each
        // activity. They are added to launched like the activities launch opens.
        ActivityController<OfflineMusicActivity> library = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        ActivityController<Add2OfflinePlaylistActivity> add = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Add2OfflinePlaylistActivity.class).putExtra("pid", "1")).setup();
        launched.add(library);
        launched.add(add);
        View playlists = tab(library.get(), 2, MyPlaylistFragment2.class).getView();
        assertEquals(View.VISIBLE, playlists.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.fl_empty).getVisibility());
        library.pause();
        add.pause();
        // The playlist is created while both screens are paused, so only their resume can make it
        // appear.
        database.addPlaylist("Walk", false);
        library.resume();
        add.resume();
        assertEquals(View.VISIBLE, rows(playlists, R.id.rv_myplaylist, 1).getVisibility());
        assertEquals(View.VISIBLE, rows(add.get().findViewById(android.R.id.content), R.id.rv_add_2_offplay, 1).getVisibility());
    }

    @Test
    public void anEmptyDeviceShowsItsEmptyStates() {
        // Clearing after setup leaves the provider returning empty cursors for every table.
        DeviceMedia.SONGS.clear();
        OfflineMusicActivity activity = library();
        View albums = tab(activity, 0, AlbumsFragment2.class).getView();
        rows(albums, R.id.rv_albums, 0);
        assertEquals(activity.getString(R.string.err_no_albums_found), emptyText(albums));
        View artists = tab(activity, 1, ArtistsFragment.class).getView();
        rows(artists, R.id.rv_cat, 0);
        assertEquals(activity.getString(R.string.err_no_artist_found), emptyText(artists));
        SelectSongActivity select = launch(SelectSongActivity.class, new Intent(activity, SelectSongActivity.class)
                .putExtra("pid", "1").putExtra("type", activity.getString(R.string.songs)));
        // The song picker for the "songs" type with no device songs must show its own empty view.
        waitFor(() -> select.findViewById(R.id.tv_select_song_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSharedAlbumAndArtistListsAreReadOnce() {
        // Opens the library twice and shows both tabs each time.
        for (int i = 0; i < 2; i++) {
            OfflineMusicActivity activity = library();
            rows(tab(activity, 0, AlbumsFragment2.class).getView(), R.id.rv_albums, 2);
            rows(tab(activity, 1, ArtistsFragment.class).getView(), R.id.rv_cat, 2);
        }
        assertEquals(2, AppState.albums.size());
        assertEquals(2, AppState.artists.size());
        // Each table was queried once across both launches, so the second launch used the album
        // and artist lists already held in AppState.
        assertEquals(List.of("albums", "artists"), DeviceMedia.QUERIES);
    }
}
