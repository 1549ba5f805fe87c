/*
 * Robolectric tests of the user's library: favourites kept on the server, downloads made from the
 * player panel, the downloads screen, the add-to-playlist dialog and the user's own playlists.
 * Records are written straight into DatabaseHelper, and files into the app's external "temp"
 * folder, before the screens read them. launchMain can fill AppState.songList and post the first
 * song, so the player panel has a song to act on. The static helpers title, search and all read
 * rows, filter lists and walk view trees.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import app.models.Playlist;
import app.models.Song;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The user's library: favourites, downloads, add to playlist and my playlists. */
public class LibraryTest extends AppTest {

    /**
     * It uses the application context, the same as the app under test, so records written here are
     * the ones its screens load.
     */
    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    /** Launches MainActivity with these songs queued, the first posted as playing. */
    private void launchMain(Song... queued) {
        // The songs are queued before launch so the queue is filled when the activity starts.
        for (Song song : queued) AppState.songList.add(song);
        activity = launch(MainActivity.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
        // A sticky post is used so the panel receives the song even if it registers after the
        // post.
        if (queued.length > 0) AppEventHub.getBus().postSticky(queued[0]);
        waitFor(() -> true);
    }

    /** Opens a drawer item; the list of the screen shown under the title. */
    private RecyclerView open(int item, int title, int list) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The fragment and then its view are awaited because a drawer item's fragment commit does
        // not happen at once.
        waitFor(() -> shown(title) != null && shown(title).getView() != null);
        return shown(title).getView().findViewById(list);
    }

    private Fragment shown(int title) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title));
    }

    static String title(RecyclerView list, int row) {
        // The row must be laid out; findViewHolderForAdapterPosition returns null otherwise, so
        // callers first wait for the holder.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_row_song_title)).getText().toString();
    }

    static void search(android.app.Activity activity, String text) {
        // The search item is expanded before its query is set; the false argument filters without
        // submitting.
        android.view.MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    /** A downloaded file of the song in the app's "temp" folder. */
    private File file(String name) throws Exception {
        File temp = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "temp");
        temp.mkdirs();
        // One byte is enough, as the screens match files by name; the returned file is the one
        // under temp.
        return Files.write(new File(temp, name).toPath(), new byte[]{1}).toFile();
    }

    /** The views of that type under root, in order. */
    static <T extends View> ArrayList<T> all(View root, Class<T> type, ArrayList<T> found) {
        // The tree is walked depth first with each view before its children, so found keeps the
        // layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    private static void click(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        // The row view is built by the adapter itself, and the row index is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void favouritesPageInTheSongMarkedInThePanelFilterAndPlay() {
        signIn();
        ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
        // Ten favourites, ids 1 to 10, are posted for the signed-in user before launch, so the
        // list starts with ten.
        for (int id = 1; id <= 10; id++) {
            ApiHelper.post(api.buildRequest("favourite_post", 0, "", "" + id, "", "song", "", "", "", "", "", "", "", "", "", "1", "", null));
        }
        Song song = PlayerTest.song("12");
        launchMain(song);
        activity.findViewById(R.id.iv_max_fav).performClick();
        // The panel's favourite button adds the playing song 12, making eleven favourites, which
        // need a second page.
        waitFor(song::getIsFavourite);
        open(R.id.nav_favourite, R.string.favourite, R.id.rv_latest);
        RecyclerView list = ScreenTest.pagesOnOnceOnline(shown(R.string.favourite).getView(), R.id.rv_latest, 11);
        search(activity, "blue hour");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Blue Hour Chime", title(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
        // The filtered row is at index 10 of the eleven favourites, and the queue holds all eleven
        // under "fav".
        assertEquals(10, AppState.playPosition);
        assertEquals(11, AppState.songList.size());
        assertEquals("fav", AppState.currentListKey);
        remakeView(shown(R.string.favourite));
        // After the view is remade, the list must page up to 11 again.
        ScreenTest.scrollUntil(shown(R.string.favourite).getView(), R.id.rv_latest, 11);
    }

    @Test
    public void thePanelsDownloadSavesTheFileUnderItsIdInANewTempFolderAndRecordsIt() {
        File temp = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "temp");
        // The temp folder must not exist yet, so the download has to create it.
        assertFalse(temp.exists());
        launchMain(PlayerTest.song("5"));
        activity.findViewById(R.id.iv_music_download).performClick();
        waitFor(() -> activity.getString(R.string.download_done).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is named after the song's id and holds the downloaded audio, so it is
        // well over one byte.
        assertTrue(new File(temp, "5.wav").length() > 1000);
        assertEquals("5", database.getDownloadedSongs().get(0).getId());
    }

    @Test
    public void downloadsFromTheDrawerListTheRecordedFilesFilterAndPlayThem() throws Exception {
        // 12 is recorded before 1, so the file 12.wav meets the record of song 1 first.
        for (String id : new String[]{"12", "5", "1"}) database.addDownload(PlayerTest.song(id));
        file("1.wav");
        File twelve = file("12.wav");
        launchMain();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        assertNull(shown(R.string.downloads));
        // Without the storage permission the drawer item asks for it with request code 1 and opens
        // no screen.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting alone does not open the screen; delivering the permission result does.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shown(R.string.downloads) != null && shown(R.string.downloads).getView() != null);
        RecyclerView list = shown(R.string.downloads).getView().findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // The two rows differ, so each file was matched to its own record rather than both to the
        // first one recorded.
        assertFalse(title(list, 0).equals(title(list, 1)));
        search(activity, "song 12");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(activity).getNextStartedService().getAction());
        // Downloads play offline, and the playing entry points at the local 12.wav file.
        assertFalse(AppState.isOnline);
        assertEquals(twelve.getAbsolutePath(), AppState.songList.get(AppState.playPosition).getFilePath());
    }

    @Test
    public void theDownloadsButtonsScreenListsNothingWithoutTheTempFolderAndEachRecordOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        database.addDownload(PlayerTest.song("12"));
        database.addDownload(PlayerTest.song("1"));
        launchMain();
        open(R.id.nav_myplaylist, R.string.myplaylist, R.id.rv_myplaylist);
        // The empty playlists screen has a downloads button, and its started intent is launched
        // again later to open fresh screens.
        shown(R.string.myplaylist).getView().findViewById(R.id.btn_empty_downloads).performClick();
        Intent downloads = shadowOf(activity).getNextStartedActivity();
        DownloadActivity empty = launch(DownloadActivity.class, downloads);
        // Records exist but there is no temp folder yet, so the screen shows its empty view.
        waitFor(() -> empty.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        file("1.wav");
        file("12.wav");
        DownloadActivity screen = launch(DownloadActivity.class, downloads);
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertFalse(title(list, 0).equals(title(list, 1)));
        // Played from here, then opened again with one more download: a tap plays the song of its row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Song 5 gets both a record and a file, making three rows on the next opening.
        database.addDownload(PlayerTest.song("5"));
        file("5.wav");
        DownloadActivity again = launch(DownloadActivity.class, downloads);
        RecyclerView more = again.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 3 && more.findViewHolderForAdapterPosition(2) != null);
        more.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tapped third row must play its own song, not a song from the queue built by the
        // earlier screen.
        assertEquals(title(more, 2), AppState.songList.get(AppState.playPosition).getTitle());
    }

    @Test
    public void thePanelAddsTheSongOnceToAPlaylistOfItsKindOrANewOne() {
        database.addPlaylist("Device mix", false);
        // One playlist is made for device songs and one for server songs; only the server one is
        // returned for adding.
        Playlist online = database.addPlaylist("Road trip", true).get(0);
        launchMain(PlayerTest.song("4"));
        activity.findViewById(R.id.iv_music_add2playlist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists two entries: the new-playlist entry at 0 and Road trip at 1, so the
        // device playlist is left out.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Road trip", dialog.getListView().getAdapter().getItem(1));
        click(dialog, 1);
        assertEquals(activity.getString(R.string.song_added), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_music_add2playlist).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        // A second add to the same playlist only shows the already-in-playlist toast, and the song
        // is stored once.
        assertEquals(activity.getString(R.string.song_in_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, database.loadPlaylistSongs(online.getId()).size());

        // A blank name and a real one are tried through the new-playlist entry. The blank one
        // gives an error toast, and both close the dialog.
        for (String name : new String[]{" ", "Gym"}) {
            activity.findViewById(R.id.iv_music_add2playlist).performClick();
            click((AlertDialog) ShadowDialog.getLatestDialog(), 0);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The name field is found by walking the dialog's views for the first EditText.
            all(ask.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(name);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !ask.isShowing());
            if (name.isBlank()) assertEquals(activity.getString(R.string.err_playlist_name), ShadowToast.getTextOfLatestToast());
        }
        ArrayList<Playlist> playlists = database.loadPlaylists(true);
        // The blank name made no playlist, so Gym is the second playlist and holds song 4.
        assertEquals(2, playlists.size());
        assertEquals("4", database.loadPlaylistSongs(playlists.get(1).getId()).get(0).getId());
    }

    @Test
    public void myPlaylistsAddOpenPlayAndDelete() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launchMain();
        RecyclerView grid = open(R.id.nav_myplaylist, R.string.myplaylist, R.id.rv_myplaylist);
        View screen = shown(R.string.myplaylist).getView();
        for (String name : new String[]{"  ", "Road trip"}) {
            screen.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
            dialog.findViewById(R.id.button_addplay_add).performClick();
            // A blank name keeps the dialog open, while a real name closes it.
            assertEquals(name.isBlank(), dialog.isShowing());
        }
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.findViewHolderForAdapterPosition(0) != null);
        Playlist playlist = database.loadPlaylists(true).get(0);
        // The songs are added straight into the database after the playlist row appears, and the
        // opened activity reads them.
        database.addToPlaylist(playlist.getId(), PlayerTest.song("3"));
        database.addToPlaylist(playlist.getId(), PlayerTest.song("9"));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SongByMyPlaylistActivity songs = launch(SongByMyPlaylistActivity.class, intent);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Song 9", title(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(songs).getNextStartedService().getAction());
        // Songs of the user's playlist play as online songs, starting at the tapped song 9.
        assertTrue(AppState.isOnline);
        assertEquals("9", AppState.songList.get(AppState.playPosition).getId());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_row_playlist_delete).performClick();
        // Deleting the only playlist hides the grid, shows the empty view and removes it from the
        // database.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_empty).getVisibility());
        assertTrue(database.loadPlaylists(true).isEmpty());
    }
}
