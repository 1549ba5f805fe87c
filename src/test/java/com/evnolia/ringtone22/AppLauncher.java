/*
 * A Robolectric entry point that starts the app the way the tests do. With AppTest's content
 * server running, it launches MainActivity and waits until the home layout is visible. It then
 * prints the toolbar title, each home section with its item count and the texts of up to its first
 * three rows, and the mini player's title and song count.
 */
package com.evnolia.ringtone22;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * How the app starts here (README): with the content server stand-in up, Robolectric, the host,
 * launches MainActivity; once home has loaded, this prints what the screen shows.
 */
public class AppLauncher extends AppTest {

    @Test
    public void start() {
        MainActivity activity = launch(MainActivity.class);
        // The home layout may not exist until the fragment is added, so it is checked for null
        // before its visibility.
        waitFor(() -> activity.findViewById(R.id.ll_home) != null && activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        int[][] sections = {{R.id.ll_trending, R.id.rv_home_songs}, {R.id.ll_recent, R.id.rv_home_recent},
                {R.id.ll_artist, R.id.rv_home_artist}, {R.id.ll_albums, R.id.rv_home_albums}};
        String[] names = {"Trending songs", "Recent songs", "Artists", "Albums"};
        for (int i = 0; i < sections.length; i++) {
            RecyclerView list = activity.findViewById(sections[i][1]);
            boolean shown = activity.findViewById(sections[i][0]).getVisibility() == View.VISIBLE;
            StringBuilder first = new StringBuilder();
            // Only visible sections are read, and only the rows already laid out, at most three.
            for (int row = 0; shown && row < Math.min(3, list.getChildCount()); row++) {
                first.append(row == 0 ? "" : ", ").append(texts(list.getChildAt(row)));
            }
            // The count comes from the adapter and can exceed the rows printed; a hidden section
            // prints "hidden" instead.
            System.out.println(names[i] + ": " + (shown ? list.getAdapter().getItemCount() + " - " + first : "hidden"));
        }
        System.out.println("Player: " + ((TextView) activity.findViewById(R.id.tv_min_title)).getText()
                + " (" + ((TextView) activity.findViewById(R.id.tv_music_song_count)).getText() + ")");
    }

    /**
     * A TextView gives its text; a group joins its children's non-empty texts with " / " in order,
     * so a row with title and artist views gives "title / artist". Any other view gives an empty
     * string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) text.append(text.length() == 0 ? "" : " / ").append(child);
        }
        return text.toString();
    }
}
