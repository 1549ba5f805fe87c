package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.utils.AppState;
import com.google.android.material.navigation.NavigationView;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/** What the browse and search tests share: reaching screens, their lists and search boxes as a user does. */
abstract class ScreenTest extends AppTest {

    MainActivity main;

    /** Launches MainActivity and waits until home has loaded. */
    MainActivity home() {
        main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.ll_home) != null && main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        return main;
    }

    Fragment drawer(int item, int title) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return screen(title);
    }

    /** Taps the bottom bar's child (0 home, 1 the centre button: latest, 2 categories). */
    Fragment bottomBar(int child, int title) {
        ((SpaceNavigationView) main.findViewById(R.id.space)).getChildAt(child).performClick();
        return screen(title);
    }

    /** The screen shown under the title, once it has its view. */
    Fragment screen(int title) {
        String tag = main.getString(title);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list of the view once its adapter holds count rows, laid out. */
    static RecyclerView list(View view, int id, int count) {
        RecyclerView list = view.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    static RecyclerView list(Fragment screen, int id, int count) {
        return list(screen.requireView(), id, count);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The text of the screen's view, "" while it is not shown. */
    static String text(Fragment screen, int id) {
        View view = screen.requireView().findViewById(id);
        return view == null || !view.isShown() ? "" : ((TextView) view).getText().toString();
    }

    /** A tap on a row of a list whose taps go through RecyclerItemClickListener. */
    static void touch(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls to the top, then to the last row: the way a user asks the list for more. */
    static void scrollDown(RecyclerView list) {
        list.scrollToPosition(0);
        waitFor(() -> true);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
    }

    /** Scrolls the screen's list down until it holds count rows: the pages a user's scrolling brings. */
    static RecyclerView scrollUntil(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> {
            if (list.getAdapter() != null && list.getChildCount() > 0) scrollDown(list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return list;
    }

    /** Scrolled to its end without a network, the list asks for the next page again once the network is back, to all rows. */
    static RecyclerView pagesOnOnceOnline(View root, int id, int all) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollDown(list);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return scrollUntil(root, id, all);
    }

    /** Lets the app run for a while: for requests whose end shows nothing. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The expanded search box of the activity's toolbar. */
    static SearchView search(Activity activity) {
        waitFor(() -> true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_playlist);
        if (toolbar == null) toolbar = activity.findViewById(R.id.toolbar_offline_music);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    static void assertOpensSongs(Activity activity, int type, String id, String name) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(type) + " " + id + " " + name,
                next.getStringExtra("type") + " " + next.getStringExtra("id") + " " + next.getStringExtra("name"));
    }

    /** PlayerService was asked to play the queue's song at position, taken from the list of key. */
    static void assertPlays(Activity activity, String key, int position, String title) {
        Intent play;
        do {
            play = shadowOf(activity).getNextStartedService();
        } while (play != null && !"action.ACTION_PLAY".equals(play.getAction()));
        assertNotNull(play);
        assertEquals(key, AppState.currentListKey);
        assertEquals(position, AppState.playPosition);
        assertEquals(title, AppState.songList.get(position).getTitle());
    }

    void restartServer() throws Exception {
        contentServer.stop(0);
        contentServer = server.ApiServer.start(port(), Paths.get("stubs/server/data"));
    }
}
