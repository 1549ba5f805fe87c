/*
 * Robolectric tests of MainActivity from launch through navigation. They cover the version check
 * and its update alert, the dialogs for server refusals, the switch to the device library without
 * a network, the drawer and bottom bar items, the login menu, and the order in which back closes
 * things. Most tests launch through launchMain, which returns only once the home fragment is
 * registered. Results are read from the started intents, the latest shadow dialog, the action bar
 * title and the AppState.isOnline flag.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evnolia.utils.AppState;
import com.google.android.material.navigation.NavigationView;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.albums.AllSongsFragment;
import app.albums.CategoryFragment;
import app.albums.LatestFragment;
import app.albums.PlaylistsFragment;
import app.music.fragment.FavouriteFragment;

public class LaunchTest extends ScreenTest {

    /**
     * Launches MainActivity and waits until a fragment tagged with the home title exists, so that
     * checks start once the dashboard is set up.
     */
    private MainActivity launchMain() {
        MainActivity activity = launch(MainActivity.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
        return activity;
    }

    private static Fragment shown(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads the platform message view of an alert dialog; it fails with a null pointer if the
     * dialog has no message.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void onlineLaunchChecksTheVersionAndShowsTheDashboard() {
        // The flag is cleared first so the wait below proves that this launch set it.
        AppState.isOnline = false;
        MainActivity activity = launchMain();
        waitFor(() -> AppState.isOnline);
        assertNull(ShadowDialog.getLatestDialog());
        SpaceNavigationView bottomBar = activity.findViewById(R.id.space);
        // The bottom bar has three children: index 1 opens latest and index 2 opens categories.
        assertEquals(3, bottomBar.getChildCount());
        bottomBar.getChildAt(1).performClick();
        waitFor(() -> shown(activity, activity.getString(R.string.latest)) instanceof LatestFragment);
        assertEquals(activity.getString(R.string.latest), activity.getSupportActionBar().getTitle());
        bottomBar.getChildAt(2).performClick();
        waitFor(() -> shown(activity, activity.getString(R.string.categories)) instanceof CategoryFragment);
    }

    @Test
    public void aNewerVersionShowsTheUpdateAlert() throws Exception {
        // A served version code of 2 with the update flag on makes the launch show the update
        // alert with the served message.
        serveData("app_details.tsv", "version_code\tupdate\tupdate_message\tdownload_enabled\tad_network\tnative_ad\tnative_ad_id\tbanner_ad_id\n"
                + "2\ttrue\tVersion 2 is out\ttrue\tadmob\tfalse\t\t\n");
        AppState.isOnline = false;
        MainActivity activity = launchMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", dialogText(alert));
        // The alert cannot be cancelled, and the app stays not online while it shows.
        assertFalse(shadowOf(alert).isCancelable());
        assertFalse(AppState.isOnline);
        // Update opens the store's page and closes the app.
        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("http://play.google.com/store/apps/details?id=com.evnolia.ringtone22", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theServersRefusalsShowTheirDialogs() throws Exception {
        // The content server is stopped so that its port can serve fixed refusals. Each status
        // gets its own server answering every path with that status and a message.
        contentServer.stop(0);
        for (String status : new String[]{"-2", "-1"}) {
            HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            refusing.createContext("/", exchange -> {
                byte[] reply = ("{\"status\":\"" + status + "\",\"message\":\"Closed today\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            refusing.start();
            // Resetting the shadow dialogs lets getLatestDialog see only this launch's dialog.
            ShadowDialog.reset();
            MainActivity activity = launch(MainActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Closed today", dialogText(dialog));
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            // Both statuses show the message, but only -1 titles the dialog with the
            // unauthorised-access text.
            assertEquals(status.equals("-1"), title != null && title.getText().toString().equals(activity.getString(R.string.error_unauth_access)));
            refusing.stop(0);
        }
        // The stub data server is put back on the same port once both refusals are checked.
        contentServer = server.ApiServer.start(port(), java.nio.file.Paths.get("stubs/server/data"));
    }

    @Test
    public void withoutANetworkTheDeviceLibraryOpens() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and the launch then starts
        // OfflineMusicActivity and leaves isOnline false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch(MainActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineMusicActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppState.isOnline);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = launchMain();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_playlist, 0);
        waitFor(() -> shown(activity, activity.getString(R.string.playlist)) instanceof PlaylistsFragment);
        menu.performIdentifierAction(R.id.nav_allsongs, 0);
        waitFor(() -> shown(activity, activity.getString(R.string.all_songs)) instanceof AllSongsFragment);
        menu.performIdentifierAction(R.id.nav_favourite, 0);
        waitFor(() -> shown(activity, activity.getString(R.string.favourite)) instanceof FavouriteFragment);
        assertEquals(activity.getString(R.string.favourite), activity.getSupportActionBar().getTitle());
        // Two screens stacked: an artist's albums over the artists, then a drawer item.
        main = activity;
        touch(list(drawer(R.id.nav_artist, R.string.artist), R.id.rv_cat, 4), 0);
        screen(R.string.albums);
        // With an artist's albums stacked over the artists, a drawer item still leaves one back
        // step to home, as the wait for an empty back stack shows.
        menu.performIdentifierAction(R.id.nav_playlist, 0);
        waitFor(() -> shown(activity, activity.getString(R.string.playlist)) instanceof PlaylistsFragment);
        assertEquals(activity.getString(R.string.playlist), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
        menu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_suggest, 0);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without a signed-in user the login item shows a dialog instead of starting an activity.
        menu.performIdentifierAction(R.id.nav_login, 0);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginAndProfileItemsFollowTheSignIn() {
        MainActivity activity = launchMain();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The profile item is hidden and the login item reads "login" until a sign-in.
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(activity.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle());
        signIn();
        // The menu does not follow the sign-in by itself; updateLoginMenu is called to refresh it.
        activity.updateLoginMenu();
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(activity.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle());
        menu.performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerDialogPanelAndScreenBeforeAskingToExit() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A dialog stored in openDialog is what back closes after the drawer.
        activity.openDialog = new Dialog(activity);
        activity.openDialog.show();
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer goes first: its closing slide needs drawing, which Robolectric does not do.
        activity.onBackPressed();
        assertTrue(activity.openDialog.isShowing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.openDialog.isShowing());

        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // An expanded player panel is collapsed by back before any screen is popped.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        activity.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_playlist, 0);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());

        // The reset makes sure the exit question read below is the dialog shown by this back
        // press.
        ShadowDialog.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.sure_exit), dialogText(ShadowDialog.getLatestDialog()));
        // The exit question is shown and the activity keeps running until it is answered.
        assertFalse(activity.isFinishing());
    }
}
