package com.evnolia.ringtone22;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The songs of an offline playlist (extra "item"), played from the device, with an item that adds
 * songs to it; the list reloads on coming back.
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    @Override
    protected boolean playsOnline() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.menu_add_songs, Menu.NONE, R.string.add_songs)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_songs) {
            Intent intent = new Intent(this, Add2OfflinePlaylistActivity.class);
            intent.putExtra("pid", playlist.getId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        new LoadSongsTask().execute();
    }
}
