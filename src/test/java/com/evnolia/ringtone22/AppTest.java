package com.evnolia.ringtone22;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import app.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the content server stand-in runs on the app's server_url port with
 * fresh data for each test, and the state the app shares is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HttpServer contentServer;
    /** The server address the app reads from its string resource; the stand-in runs on its port. */
    protected static String server() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    protected static int port() {
        return android.net.Uri.parse(server()).getPort();
    }
    protected final List<ActivityController<?>> launched = new ArrayList<>();

    /** Starts an activity as the host does; the test's end stops it, so it leaves the event bus. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Before
    public void startServer() throws Exception {
        contentServer = server.ApiServer.start(port(), Paths.get("stubs/server/data"));
        // The host creates the providers of the manifest at start; Robolectric only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evnolia.ringtone22.com.squareup.picasso");
        AppState.songList.clear();
        AppState.albums.clear();
        AppState.artists.clear();
        AppState.currentListKey = "";
        AppState.playPosition = 0;
        AppState.isOnline = true;
        AppState.isNewAdded = false;
        AppState.user = new User("", "", "", "");
        AppState.isLoggedIn = false;
        AppState.isShuffle = false;
        AppState.isRepeat = false;
        AppState.isPlayed = false;
        AppState.isDownloaded = false;
        AppState.pushSongId = "0";
        AppState.searchQuery = "";
        AppEventHub.getBus().removeAllStickyEvents();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        contentServer.stop(0);
        if (PlayerService.exoPlayer != null) {
            PlayerService.exoPlayer.release();
            PlayerService.exoPlayer = null;
        }
    }

    /** Restarts the server stand-in with a copy of its data in which each file given reads as given: file, content, ... */
    protected void serveData(String... filesAndContents) throws Exception {
        Path data = Files.createTempDirectory("data");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/data"))) {
            for (Path each : files) Files.copy(each, data.resolve(each.getFileName()));
        }
        for (int i = 0; i < filesAndContents.length; i += 2) Files.writeString(data.resolve(filesAndContents[i]), filesAndContents[i + 1]);
        contentServer.stop(0);
        contentServer = server.ApiServer.start(port(), data);
    }

    /** Runs the main looper until the condition holds: AsyncTasks and the server run on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the player load and play until the condition holds: it moves on with the main looper's clock. */
    protected static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The host makes the fragment's view anew, as it does when it detaches and attaches it. */
    protected static void remakeView(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    protected static void signIn() {
        AppState.user = new User("1", "Ada Example", "ada@example.com", "555-0101");
        AppState.isLoggedIn = true;
    }
}
