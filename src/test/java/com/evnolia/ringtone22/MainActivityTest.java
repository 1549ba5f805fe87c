/*
 * Launches MainActivity under Robolectric and checks its first screen once the home fragment is
 * present. The checks cover the drawer and its all-songs menu item, the sliding player panel left
 * collapsed, and a visible bottom bar with at least three children. The action bar must be titled
 * with the same home string.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsDrawerPanelAndDashboard() {
        MainActivity activity = launch(MainActivity.class);
        // The home fragment is found by a tag equal to the localized home string, which is also
        // the title the last assertion expects. Waiting for it first lets the later view checks
        // run on the finished screen.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertNotNull(navigation.getMenu().findItem(R.id.nav_allsongs));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        SpaceNavigationView bottomBar = activity.findViewById(R.id.space);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertTrue(bottomBar.getChildCount() >= 3);
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
    }
}
