/*
 * Runs the app's AsyncTask loaders directly against requests from ApiHelper.buildRequest and
 * checks the replies that reach their callbacks. Every callback appends to the shared results
 * list. run executes a task, waits up to ten seconds for its background work, then waits until
 * results holds something. Tests that make several calls remove each reply with last() or
 * remove(0), or read the accumulated list in call order. The tests cover paging, each list task,
 * home, combined search, favourite and rating round trips, the version check filling AppState, an
 * unknown method, and a stopped server.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import app.asynctask.SongSearchTask;
import app.core.interfaces.PlaylistCallback;
import app.core.tasks.PlaylistLoader;
import app.callbacks.CategoryListCallback;
import app.interfaces.SongSearchCallback;
import app.listeners.AlbumSearchCallback;
import app.listeners.ArtistListCallback;
import app.listeners.HomeDataListener;
import app.listeners.PlaylistLoadListener;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Category;
import app.models.Playlist2;
import app.models.Song;
import app.music.asynctask.VersionCheckTask;
import app.music.listener.VersionCheckCallback;
import app.tasks.AlbumSearchTask;
import app.tasks.ArtistListTask;
import app.tasks.CategoryListTask;
import app.tasks.HomeDataTask;
import app.tasks.PlaylistLoadTask;

import com.app.asynctask.LoadRating;
import com.app.asynctask.LoadSingleSong;
import com.app.asynctask.PostFavourite;
import com.app.asynctask.SubmitRating;
import com.app.interfaces.RatingListener;
import com.app.interfaces.SongListener;
import com.app.interfaces.SuccessListener;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;

/** The server calls the screens make, against the content server stand-in. */
public class ServerCallsTest extends AppTest {

    /**
     * Built on the Robolectric application, so its requests go to the address server() returns.
     */
    private final ApiHelper api = new ApiHelper(RuntimeEnvironment.getApplication());
    /**
     * Shared by every callback. Its entries stay until a test removes them.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Fills only the positions these tests vary: method, page, item id, search, type, playlist id
     * and rating. The user id always comes from AppState.user. The other text fields are "" and
     * the last argument is null.
     */
    private Request request(String method, int page, String itemId, String search, String type, String playlistId, String rate) {
        return api.buildRequest(method, page, "", itemId, search, type, "", "", "", playlistId, rate, "", "", "", "", AppState.user.getId(), "", null);
    }

    /**
     * get returns when the background work ends, but AsyncTask posts onPostExecute to the main
     * thread, so the callback may run later; the wait covers that. It only checks that results is
     * non-empty, so an entry left from an earlier call satisfies it at once.
     */
    private void run(AsyncTask<String, String, String> task) throws Exception {
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        waitFor(() -> !results.isEmpty());
    }

    /**
     * Stores status, code and songs as one Object[] and drops the message.
     */
    private PlaylistLoadListener songs() {
        return new PlaylistLoadListener() {
            public void onStart() {
            }

            // Index 0 is status, 1 is code, 2 is the song list.
            public void onEnd(String status, String code, String message, ArrayList<Song> songs) {
                results.add(new Object[]{status, code, songs});
            }
        };
    }

    private Object[] last() {
        return (Object[]) results.remove(results.size() - 1);
    }

    @Test
    public void requestPostsTheEighteenFieldsToTheServerAddress() {
        // The form body has 17 fields, named from method_name onward. Values keep argument order:
        // the 4th argument "7" is value 3, the 10th "3" is value 9, and the 16th "1" is value 15.
        Request request = api.buildRequest("song_rating", 2, "dev", "7", "blue%20hour", "song", "", "", "", "3", "4", "", "", "", "", "1", "", null);
        assertEquals(server(), request.url().toString());
        assertEquals("POST", request.method());
        FormBody body = (FormBody) request.body();
        assertEquals(17, body.size());
        assertEquals("method_name", body.name(0));
        assertEquals("song_rating", body.value(0));
        assertEquals("2", body.value(1));
        assertEquals("7", body.value(3));
        assertEquals("blue%20hour", body.value(4));
        assertEquals("3", body.value(9));
        assertEquals("4", body.value(10));
        assertEquals("1", body.value(15));
    }

    @Test
    public void pagedSongsEndWithAnEmptyPage() throws Exception {
        // "latest" pages hold 10, then 2, then 0 songs. The empty third page, still with status
        // and code "1", marks the end of the 12 songs.
        int[] sizes = new int[3];
        for (int page = 1; page <= 3; page++) {
            run(new PlaylistLoadTask(songs(), request("latest", page, "", "", "", "", "")));
            Object[] reply = last();
            assertEquals("1", reply[0]);
            assertEquals("1", reply[1]);
            sizes[page - 1] = ((ArrayList<?>) reply[2]).size();
        }
        assertEquals(10, sizes[0]);
        assertEquals(2, sizes[1]);
        assertEquals(0, sizes[2]);
        // Playlist id 2 goes in the playlist position. Its first song points at audio/1.wav on the
        // server.
        run(new PlaylistLoadTask(songs(), request("playlist_songs", 1, "", "", "", "2", "")));
        ArrayList<?> playlist = (ArrayList<?>) last()[2];
        assertEquals("Morning Tide", ((Song) playlist.get(0)).getTitle());
        assertTrue(((Song) playlist.get(0)).getUrl().endsWith("/audio/1.wav"));
    }

    @Test
    public void everyListTaskBringsItsItems() throws Exception {
        // Each callback adds one string, so the expected list follows the order of the runs. The
        // album call asks for artist id 1 and reports its count of 2 with the first name. The
        // playlist check reads the third item, index 2.
        run(new CategoryListTask(new CategoryListCallback() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, ArrayList<Category> items) {
                results.add(items.get(0).getName());
            }
        }, request("cat_list", 1, "", "", "", "", "")));
        run(new ArtistListTask(new ArtistListCallback() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, ArrayList<Artist> items) {
                results.add(items.get(0).getName());
            }
        }, request("artist_list", 1, "", "", "", "", "")));
        run(new AlbumSearchTask(new AlbumSearchCallback() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, ArrayList<Album> items) {
                results.add(items.size() + " " + items.get(0).getName());
            }
        }, request("artist_album_list", 1, "1", "", "", "", "")));
        run(new PlaylistLoader(new PlaylistCallback() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, ArrayList<Playlist2> items) {
                results.add(items.get(2).getName());
            }
        }, request("playlist", 1, "", "", "", "", "")));
        assertEquals(List.of("Ringtones", "Marlow Reed", "2 Quiet Harbour", "Everything Mix"), results);
    }

    @Test
    public void homeBringsEverySection() throws Exception {
        run(new HomeDataTask(new HomeDataListener() {
            public void onStart() {
            }

            public void onDataLoaded(String status, String message, ArrayList<Banner> banners, ArrayList<Album> albums,
                                     ArrayList<Artist> artists, ArrayList<Song> songs) {
                results.add(status + " " + banners.size() + " " + albums.size() + " " + artists.size() + " " + songs.size());
            }
        }, request("home_new", 0, "", "", "", "", "")));
        // Status 1, 3 banners, 5 albums, 4 artists and 10 songs, from one call.
        assertEquals("1 3 5 4 10", results.get(0));
    }

    @Test
    public void searchFindsSongsArtistsAndAlbumsAtOnce() throws Exception {
        // The query is passed already encoded, as the search screens send it. It matches one song
        // and no artists or albums.
        run(new SongSearchTask(new SongSearchCallback() {
            public void onStart() {
            }

            public void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                results.add(status + " " + songs.get(0).getTitle() + " " + artists.size() + " " + albums.size());
            }
        }, request("song_search", 1, "", "paper%20moon", "", "", "")));
        assertEquals("1 Paper Moon Bell 0 0", results.get(0));
    }

    @Test
    public void aFavouriteAndARatingAreSeenByLaterCalls() throws Exception {
        // Signing in comes first because every request carries AppState.user's id, and the
        // favourite and rating are stored for that user.
        signIn();
        SuccessListener favourite = new SuccessListener() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message) {
                results.add(code);
            }
        };
        // The same favourite_post for song 4 toggles: the first call returns code "1", single_song
        // then reports it as a favourite, and the second call returns "0".
        run(new PostFavourite(favourite, request("favourite_post", 0, "4", "", "song", "", "")));
        assertEquals("1", results.remove(0));
        run(new LoadSingleSong(new SongListener() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, ArrayList<Song> songs) {
                results.add(songs.get(0).getIsFavourite());
            }
        }, request("single_song", 0, "4", "", "", "", "")));
        assertEquals(true, results.remove(0));
        run(new PostFavourite(favourite, request("favourite_post", 0, "4", "", "song", "", "")));
        assertEquals("0", results.remove(0));

        RatingListener rating = new RatingListener() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message, int value) {
                results.add(code + " " + value);
            }
        };
        // A rating of 5, then 2, then a read: each reply carries code "1", and the read returns 2,
        // so the later rating replaced the earlier one.
        run(new SubmitRating(rating, request("song_rating", 0, "4", "", "", "", "5")));
        run(new SubmitRating(rating, request("song_rating", 0, "4", "", "", "", "2")));
        run(new LoadRating(rating, request("single_song", 0, "4", "", "", "", "")));
        assertEquals(List.of("1 5", "1 2", "1 2"), results);
    }

    @Test
    public void versionCheckFillsTheAppDetails() throws Exception {
        // Both values are blanked so that the assertions below can only pass if the call sets
        // them.
        AppState.appVersion = "";
        AppState.adNetwork = "";
        run(new VersionCheckTask(RuntimeEnvironment.getApplication(), new VersionCheckCallback() {
            public void onStart() {
            }

            public void onEnd(String status, String code, String message) {
                results.add(status + code);
            }
        }));
        // Status "1" followed by code "1".
        assertEquals("11", results.get(0));
        assertEquals("1", AppState.appVersion);
        assertFalse(AppState.isUpdate);
        assertEquals("admob", AppState.adNetwork);
        assertEquals("home_banner", AppState.bannerAdId);
    }

    @Test
    public void anUnknownCallIsUnauthorisedAndADownServerIsNoAnswer() throws Exception {
        // An unknown method still gets status "1", but with code "-1".
        run(new PlaylistLoadTask(songs(), request("no_such_call", 1, "", "", "", "", "")));
        Object[] unknown = last();
        assertEquals("1", unknown[0]);
        assertEquals("-1", unknown[1]);
        // With the server stopped, the callback gets status "0", an empty code and an empty list.
        // The server is started again on the same port and data directory before the test ends.
        contentServer.stop(0);
        run(new PlaylistLoadTask(songs(), request("latest", 1, "", "", "", "", "")));
        Object[] reply = last();
        assertEquals("0", reply[0]);
        assertEquals("", reply[1]);
        assertTrue(((ArrayList<?>) reply[2]).isEmpty());
        contentServer = server.ApiServer.start(port(), java.nio.file.Paths.get("stubs/server/data"));
    }
}
