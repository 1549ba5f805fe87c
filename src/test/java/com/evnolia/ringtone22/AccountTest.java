/*
 * Robolectric tests of the account flows against the content server that AppTest starts: sign-in
 * and sign-out, the profile screen, the dark-mode setting, suggestions and song reports, ad
 * loading for both networks, and the optional update alert. Each test launches screens through
 * AppTest.launch and drives dialogs and popups found through Robolectric's shadows. It uses
 * waitFor to run the main looper until the server's replies have been applied. answer and send are
 * the shared steps that fill in and submit a dialog or a form.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.evnolia.utils.AdManager;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import app.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Sign-in and sign-out, profile, settings, suggestion, report, the ads and the dialogs. */
public class AccountTest extends AppTest {

    /**
     * Set by launchMain; drawer and optionMenu read it, so a test must call launchMain before
     * them.
     */
    private MainActivity activity;

    private MainActivity launchMain() {
        activity = launch(MainActivity.class);
        // The home fragment, tagged with the home string, is added only once the main screen has
        // finished starting up.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
        return activity;
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Answers the sign-in form (email and password) or the sign-out question, and confirms. */
    private static void answer(String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditTexts, gathered by LibraryTest.all; the texts fill them in order, and
        // with no texts nothing is typed.
        ArrayList<EditText> fields = LibraryTest.all(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the sign-in or sign-out reply take effect before
        // the test checks AppState.
        waitFor(() -> !dialog.isShowing());
    }

    private void send(SuggestionActivity form, String text) {
        ((EditText) form.findViewById(R.id.et_message)).setText(text);
        form.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void signInAndOutFromTheFavouriteButtonAndTheDrawer() {
        launchMain();
        activity.findViewById(R.id.iv_max_fav).performClick();
        // The password is one character short, so the server refuses it and the user stays signed
        // out.
        answer("ada@example.com", "ada12");
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppState.isLoggedIn);
        drawer().performIdentifierAction(R.id.nav_login, 0);
        // Spaces around the email do not stop sign-in; the test goes on to expect success.
        answer(" ada@example.com ", "ada123");
        waitFor(() -> AppState.isLoggedIn);
        assertEquals("Ada Example", AppState.user.getName());
        assertEquals("1", AppState.user.getId());
        assertTrue(drawer().findItem(R.id.nav_profile).isVisible());
        assertEquals(activity.getString(R.string.logout), drawer().findItem(R.id.nav_login).getTitle());
        // Once the user is signed in the same drawer item is titled logout, and tapping it asks
        // the sign-out question; answer() with no texts only confirms.
        drawer().performIdentifierAction(R.id.nav_login, 0);
        answer();
        assertFalse(AppState.isLoggedIn);
        assertFalse(drawer().findItem(R.id.nav_profile).isVisible());
        assertEquals(activity.getString(R.string.logout_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownEmailIsRefusedAndSignOutForgetsTheUser() {
        ApiHelper helper = new ApiHelper(launchMain());
        helper.clickLogin();
        answer("nobody@example.com", "ada123");
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppState.isLoggedIn);
        // A refused sign-in leaves the empty id that AppTest.startServer set.
        assertEquals("", AppState.user.getId());
        helper.clickLogin();
        answer("ben@example.com", "ben456");
        waitFor(() -> AppState.isLoggedIn);
        helper.clickLogin();
        answer();
        User user = AppState.user;
        // Sign-out resets all four fields of the user to empty strings, not only the signed-in
        // flag.
        assertEquals(List.of("", "", "", ""), List.of(user.getId(), user.getName(), user.getEmail(), user.getPhone()));
    }

    @Test
    public void theProfileShowsTheServersRecordOfTheUser() {
        // Only the id is known locally; the profile screen must fetch the name, email and phone
        // from the server for the waits below to pass.
        AppState.user = new User("2", "", "", "");
        AppState.isLoggedIn = true;
        ProfileActivity profile = launch(ProfileActivity.class);
        waitFor(() -> ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString().equals("Ben Sample"));
        assertEquals("ben@example.com", ((TextView) profile.findViewById(R.id.tv_profile_email)).getText().toString());
        assertEquals("555-0102", ((TextView) profile.findViewById(R.id.tv_profile_phone)).getText().toString());
    }

    @Test
    public void theDarkModeSwitchTurnsThePlayersIconsWhite() {
        PorterDuffColorFilter white = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The filter is compared with equals; before dark mode is on, the next-song icon does not
        // carry the white SRC_ATOP tint.
        assertFalse(white.equals(((ImageView) launchMain().findViewById(R.id.iv_music_next)).getColorFilter()));
        SettingActivity settings = launch(SettingActivity.class);
        SwitchCompat dark = settings.findViewById(R.id.switch_dark_mode);
        assertFalse(dark.isChecked());
        dark.performClick();
        assertTrue(new ApiHelper(settings).isDarkMode());
        // The toolbar's back arrow closes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // A new settings screen shows the switch checked, so the choice is kept beyond the screen
        // that made it.
        assertTrue(((SwitchCompat) launch(SettingActivity.class).findViewById(R.id.switch_dark_mode)).isChecked());
        assertEquals(white, ((ImageView) launchMain().findViewById(R.id.iv_music_next)).getColorFilter());
    }

    @Test
    public void aSuggestionIsSentWithTheUsersIdAndAnEmptyOneIsRefused() {
        signIn();
        // The count before sending, so the new suggestion is expected at index sent.
        int sent = ApiServer.SUGGESTIONS.size();
        SuggestionActivity form = launch(SuggestionActivity.class);
        // A message of only spaces is refused with a toast and leaves the form open.
        send(form, "  ");
        assertEquals(form.getString(R.string.account_err_empty_message), ShadowToast.getTextOfLatestToast());
        send(form, "More rain sounds");
        waitFor(form::isFinishing);
        // A suggestion carries the signed-in user's id, an empty song id and the text.
        assertEquals(new ApiServer.Feedback("1", "", "More rain sounds"), ApiServer.SUGGESTIONS.get(sent));
    }

    /** The player's option menu, a popup list: its rows. */
    private ListView optionMenu() {
        activity.findViewById(R.id.iv_max_option).performClick();
        // A condition that holds at once runs the main looper a single time, so the popup gets
        // shown.
        waitFor(() -> true);
        return LibraryTest.all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<>()).get(0);
    }

    @Test
    public void aReportFromThePlayersMenuIsSentAboutThePlayingSong() {
        signIn();
        AppState.songList.add(PlayerTest.song("9"));
        launchMain();
        // Posting the queued song as a sticky event makes it the player's current song, which the
        // report will name by its id.
        AppEventHub.getBus().postSticky(AppState.songList.get(0));
        ListView menu = optionMenu();
        assertEquals(2, menu.getAdapter().getCount());
        // Online the menu has two rows; the second one, at index 1, starts ReportActivity, which
        // is launched here with the intent the main screen sent.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        ReportActivity report = launch(ReportActivity.class, shadowOf(activity).getNextStartedActivity());
        int sent = ApiServer.REPORTS.size();
        send(report, "");
        assertEquals(report.getString(R.string.account_err_empty_message), ShadowToast.getTextOfLatestToast());
        send(report, "Cuts off early");
        waitFor(report::isFinishing);
        // A report carries the user's id 1, the playing song's id 9 and the text.
        assertEquals(new ApiServer.Feedback("1", "9", "Cuts off early"), ApiServer.REPORTS.get(sent));
        AppState.isOnline = false;
        // Offline the option menu has only one row, so reporting is not offered.
        assertEquals(1, optionMenu().getAdapter().getCount());
    }

    @Test
    public void theAdsOfEitherNetworkLoadThroughTheStandInsAndShowNone() throws Exception {
        for (String network : new String[]{"admob", "facebook"}) {
            // Rewrites the app details so its one data row names this ad network, enables the
            // native ad and gives the unit and banner ids.
            serveData("app_details.tsv", "version_code\tupdate\tupdate_message\tdownload_enabled\tad_network\tnative_ad\tnative_ad_id\tbanner_ad_id\n"
                    + "1\tfalse\t\ttrue\t" + network + "\ttrue\tunit\tbanner\n");
            launchMain();
            ViewGroup banner = activity.findViewById(R.id.ll_adView);
            // Both conditions are needed: the network must come from the server's details, and a
            // view must have been added to the banner container.
            waitFor(() -> network.equals(AppState.adNetwork) && banner.getChildCount() > 0);
            // For both networks the container's first child is an AdView with no children, and
            // adLoaded stays false: no ad is shown.
            assertEquals(0, ((AdView) banner.getChildAt(0)).getChildCount());
            assertFalse(activity.adLoaded);
        }
        // One-element arrays let the lambdas record what happened.
        boolean[] done = {false};
        new AdManager(activity, () -> done[0] = true).loadAds();
        waitFor(() -> done[0]);
        String[] tapped = {null};
        // performItemClick hands its position and type to the callback given to ApiHelper, so 3
        // and "song" come back as "3song".
        new ApiHelper(activity, (position, type) -> tapped[0] = position + type).performItemClick(3, "song");
        assertEquals("3song", tapped[0]);
    }

    @Test
    public void anOptionalUpdateAlertCanBeCancelledOrOpensTheStorePage() {
        // The true argument makes the alert optional, and the cancelable check below depends on
        // it.
        new ApiHelper(launchMain()).showUpdateAlert("Version 2 is out", true);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Confirming opens the store details page for the app's package.
        assertEquals("http://play.google.com/store/apps/details?id=com.evnolia.ringtone22", store.getDataString());
    }
}
