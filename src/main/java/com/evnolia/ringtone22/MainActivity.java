/*
 * Runs the app's main screen, where a navigation drawer switches content fragments inside one
 * container and a sliding panel and dialogs sit above them. On creation it inflates its content,
 * syncs the login items, starts online (through a server version check) or offline depending on
 * network state, and always opens the dashboard. Every fragment switch goes through
 * replaceFragment, which empties the back stack first, so the dashboard stays at the bottom with
 * at most one screen stacked above it. Back presses unwind the drawer, an open dialog, the panel
 * and that stack in turn before offering to exit. Login, ad and version data come from the shared
 * AppState fields.
 */
package com.evnolia.ringtone22;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.music.asynctask.VersionCheckTask;
import app.music.listener.AdInitCallback;
import app.music.listener.VersionCheckCallback;

import app.albums.AlbumsFragment;
import app.albums.AllSongsFragment;
import app.albums.ArtistFragment;
import app.albums.DashboardFragment;
import app.music.fragment.DownloadsFragment;
import app.music.fragment.FavouriteFragment;
import app.albums.MyPlaylistFragment;
import app.albums.PlaylistsFragment;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evnolia.utils.AdManager;
import com.evnolia.utils.AdmobBannerLoader;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.NetworkBannerLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Used for dialogs, login, the network check and the status bar colour; it is null until
     * onCreate assigns it.
     */
    ApiHelper sessionManager;
    FragmentManager fragmentManager;
    AdManager adManager;
    /**
     * Looked up from the drawer menu in onCreate and null before that, which is why
     * updateLoginMenu guards on loginMenuItem.
     */
    MenuItem loginMenuItem, profileMenuItem;

    /**
     * Asks before leaving the main screen; it is reached from onBackPressed only when nothing else
     * is open and the back stack is empty.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder;
        // Lollipop and later use the ThemeDialog style, and older releases get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        // set title
        alertDialogBuilder.setTitle(getString(R.string.exit));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.sure_exit))
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes this activity only, and onDestroy then decides whether to
                        // stop the player.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Left empty because an AlertDialog button already dismisses the dialog, so
                    // Cancel just closes it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialogBuilder.show();
    }

    private void showDashboard(){
        Fragment fragment = new DashboardFragment();
        // The dashboard tag makes replaceFragment do a plain replace with no back stack entry, so
        // this screen becomes the bottom of the stack.
        replaceFragment(fragment, getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Fetches version and configuration data through VersionCheckTask and, from the reported
     * status, chooses between an update alert, normal online startup, or an error dialog.
     */
    public void checkAppVersion() {
        new VersionCheckTask(this, new VersionCheckCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(String success, String status, String message) {
                // The statuses -1 and -2 are the failure cases and go to the dialogs below; any
                // other status counts as success.
                if (!status.equals("-1") && !status.equals("-2")) {

                    //compare current version code with new version
                    String versionCode;
                    try {
                        // Kept as a string because it is compared by string equality with
                        // AppState.appVersion.
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // An empty version string differs from any non-empty server version, so a
                        // failed lookup leads to the update alert whenever AppState.isUpdate is
                        // set.
                        versionCode = "";
                    }

                    // Equality, not ordering, decides this: with isUpdate true and server version
                    // "12", an installed "11" shows the alert, and so would "13"; only "12" goes
                    // on to load ads and start online.
                    if (AppState.isUpdate && !AppState.appVersion.equals(versionCode)) {
                        //force update
                        sessionManager.showUpdateAlert(AppState.updateMessage, false);
                    } else {
                        adManager.loadAds();
                        startupHelper.startOnline();
                    }

                    //load ads for the configured network
                    if(AppState.adNetwork.equals("admob")){
                        AdmobBannerLoader admobBannerLoader = new AdmobBannerLoader(getApplicationContext());
                        admobBannerLoader.load();
                    }else{
                        NetworkBannerLoader nbl = new NetworkBannerLoader(getApplicationContext());
                        nbl.load();
                    }
                } else {
                    // Status -2 shows the server message as a plain message; -1, the only other
                    // value that reaches here, shows it under the unauthorised access title.
                    if (status.equals("-2")) {
                        sessionManager.showMessageDialog(message);
                    } else {
                        sessionManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                }
            }
        }).execute();
    }

    /**
     * Switches the visible screen, updates the action bar title to the tag, and collapses the
     * player panel so the new screen is not covered.
     */
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {

        // Removes all fragment of backstack when any fragment is replaced with the current one
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            // popBackStack only queues a pop, so the count read by the loop stays the same and one
            // pop is queued per entry.
            fragmentManager.popBackStack();
        }
        // Runs the queued pops right away so the count and fragment list read below reflect the
        // emptied stack.
        fragmentManager.executePendingTransactions();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!tag.equals(getString(R.string.dashboard))) {
            // After the pops the count is 0, so this hides the first fragment in the manager's
            // list and stacks the new one above it.
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, tag);
            // Adding to the back stack lets Back remove the added screen and show the hidden one
            // again.
            ft.addToBackStack(tag);
        } else {
            // The dashboard replaces the container contents and is not put on the back stack, so
            // Back from it leads to the exit dialog.
            ft.replace(R.id.fragment, fragment, tag);
        }
        ft.commit();

        this.getSupportActionBar().setTitle(tag);

        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Shows Logout with the profile item when AppState.isLoggedIn is set, otherwise Login with the
     * profile item hidden; it does nothing before onCreate has found the items.
     */
    public void updateLoginMenu(){
        if(loginMenuItem != null){
            if(AppState.isLoggedIn){
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * The storage check that opens the downloads screen. Without access it asks for it with request
     * code 1, and onRequestPermissionsResult opens the screen once access is granted.
     */
    private boolean checkPermission() {
        // On Android Q and later it asks for read access to storage, and on earlier releases for
        // write access.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request finishes asynchronously, so false is returned now and the screen opens later
        // from onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Fragment fragment;
        Intent intent;

        // Drawer screens go through replaceFragment, while settings, suggestions and profile open
        // their own activities.
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                replaceFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_playlist:
                fragment = new PlaylistsFragment();
                replaceFragment(fragment, getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                replaceFragment(fragment, getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                replaceFragment(fragment, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ArtistFragment();
                replaceFragment(fragment, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_allsongs:
                fragment = new AllSongsFragment();
                replaceFragment(fragment, getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_favourite:
                fragment = new FavouriteFragment();
                replaceFragment(fragment, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // When access is missing nothing opens here, and the permission result callback
                // opens the screen if access is granted.
                if(checkPermission()){
                    fragment = new DownloadsFragment();
                    replaceFragment(fragment, getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                // Login and logout both go through this one item, whose title updateLoginMenu
                // switches.
                sessionManager.clickLogin();
                break;

        }
        // The drawer is closed for every item, including ids not handled above, and true keeps the
        // selection highlighted.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each press closes only the topmost thing, in this order: drawer, open dialog, expanded
        // panel, back stack entry, and finally the exit dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (openDialog != null && openDialog.isShowing()) {
                openDialog.dismiss();
            } else {
                if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    if (fragmentManager.getBackStackEntryCount() != 0) {
                        // Reads the tag of the fragment at the index equal to the stack depth
                        // (index 1 for a depth of 1) and uses it as the title before the pop.
                        String title = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                        // Any of these four titles selects the home item in the drawer again.
                        if (title.equals(getString(R.string.dashboard)) || title.equals(getString(R.string.home)) || title.equals(getString(R.string.categories)) || title.equals(getString(R.string.latest))) {
                            navigationView.setCheckedItem(R.id.nav_home);
                        }
                        getSupportActionBar().setTitle(title);
                        // The superclass call pops the back stack entry that replaceFragment
                        // added.
                        super.onBackPressed();
                    } else {
                        showExitDialog();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
        // The screen content is inflated into the content_frame container rather than set as the
        // whole layout.
        getLayoutInflater().inflate(R.layout.content_main, container);

        Menu menu = navigationView.getMenu();
        // The items must be found before updateLoginMenu, which otherwise returns without changing
        // anything.
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        updateLoginMenu();

        AppState.isAppOpen = true;

        sessionManager = new ApiHelper(this);
        sessionManager.setStatusColor(getWindow());

        // Assigned before showDashboard and checkAppVersion, because replaceFragment needs it.
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        adManager = new AdManager(this, new AdInitCallback() {
            @Override
            public void onDone() {

            }
        });

        // With a network the version check decides between online startup and the update alert;
        // without one, ads load and startup goes offline straight away.
        if(sessionManager.isNetworkAvailable()){
            checkAppVersion();
        }else{
            adManager.loadAds();
            startupHelper.startOffline();
        }

        // load dashboard
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        // Cleared here to match the true value set in onCreate.
        AppState.isAppOpen = false;
        // Sends ACTION_STOP to PlayerService only when a player exists and it is not playing. With
        // no player nothing is sent.
        if (!(PlayerService.exoPlayer == null) && !PlayerService.exoPlayer.isPlaying()) {
            Intent nIntent = new Intent(getApplicationContext(), PlayerService.class);
            nIntent.setAction("action.ACTION_STOP");
            startService(nIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and shows the toast.
                boolean allowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (allowed) {
                    Fragment fragment = new DownloadsFragment();
                    replaceFragment(fragment, getString(R.string.downloads), fragmentManager);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen so the login items follow any change to
        // AppState.isLoggedIn made while another screen was in front.
        updateLoginMenu();
        super.onResume();
    }

}
