/*
 * Shows the stored playlists in a two-column grid, plus two buttons, and sends the user to
 * SelectSongActivity to choose songs for the playlist whose id arrived as "pid". Each launch
 * passes that id on unchanged, along with a "type" string naming the source: local songs, recent
 * songs, or a tapped playlist (which also sends its id as "play_id"). Playlists load from
 * DatabaseHelper in onCreate, and the same list is cleared and refilled on each later resume.
 * After every fill, showEmptyState swaps the grid for a no-data view whose downloads button opens
 * DownloadActivity.
 */
package com.evnolia.ringtone22;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlaylistAdapter;
import app.listeners.SongClickListener;
import app.models.Playlist;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.DatabaseHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout localButton;
    LinearLayout recentButton;
    /**
     * Replaced in onCreate by the "pid" extra, which is null when the starting intent lacks it; it
     * is forwarded as-is either way.
     */
    String playlistId = "";
    RecyclerView playlistRecycler;
    ArrayList<Playlist> playlists;
    DatabaseHelper playlistStore;
    ApiHelper themeHelper;
    /**
     * The first onResume comes right after onCreate has already loaded the list, so this flag
     * skips that one reload; every later resume refreshes.
     */
    Boolean resumed = Boolean.FALSE;
    PlaylistAdapter playlistAdapter;
    FrameLayout emptyContainer;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_2_off_playlist);
        // Read before any click handler is set, since all three handlers copy this value into
        // their intents.
        this.playlistId = getIntent().getStringExtra("pid");
        this.playlistStore = new DatabaseHelper(this);
        this.themeHelper = new ApiHelper(this);
        this.themeHelper.setStatusColor(getWindow());
        this.toolbar = findViewById(R.id.toolbar_add_2_offplay);
        this.toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(this.toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.playlists = new ArrayList<>();
        // Uses the same Boolean.FALSE argument as the reload in onResume, so both calls fetch the
        // same set of playlists.
        this.playlists.addAll(this.playlistStore.loadPlaylists(Boolean.FALSE));
        this.emptyContainer = findViewById(R.id.fl_empty);
        this.localButton = findViewById(R.id.ll_local);
        this.recentButton = findViewById(R.id.ll_recent);
        this.playlistRecycler = findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.playlistRecycler.setLayoutManager(gridLayoutManager);
        this.playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        this.playlistRecycler.setHasFixedSize(true);
        this.playlistRecycler.setNestedScrollingEnabled(false);
        // Local-songs entry: "type" is the songs string, so no playlist id beyond "pid" is needed.
        this.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                intent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.songs));
                Add2OfflinePlaylistActivity.this.startActivity(intent);
            }
        });
        this.recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                intent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.recent));
                Add2OfflinePlaylistActivity.this.startActivity(intent);
            }
        });
        // Built after the list is filled, and handed that same list object, which onResume later
        // refills in place.
        this.playlistAdapter = new PlaylistAdapter(this, this.playlists, new SongClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", Add2OfflinePlaylistActivity.this.playlistId);
                intent.putExtra("type", Add2OfflinePlaylistActivity.this.getString(R.string.playlist));
                // Index i is taken from the shared playlists list, so it lines up with the adapter row
                // as long as the list is only changed in place.
                intent.putExtra("play_id", Add2OfflinePlaylistActivity.this.playlists.get(i).getId());
                Add2OfflinePlaylistActivity.this.startActivity(intent);
            }

            // Does nothing, so changes reported by the adapter do not update the empty state here;
            // only onCreate and onResume call showEmptyState.
            @Override
            public void onListChanged() {
            }
        }, Boolean.FALSE);
        this.playlistRecycler.setAdapter(this.playlistAdapter);
        this.showEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, acting like the back key; any other item
        // goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        // Reload work runs before super.onResume, so the grid is refreshed from the database each
        // time the user returns from SelectSongActivity.
        if (this.resumed) {
            this.playlists.clear();
            this.playlists.addAll(this.playlistStore.loadPlaylists(Boolean.FALSE));
            // Needed because the list was changed in place rather than handed over as a new
            // object.
            this.playlistAdapter.notifyDataSetChanged();
            this.showEmptyState();
        } else {
            this.resumed = Boolean.TRUE;
        }
        super.onResume();
    }

    /**
     * Called after every fill: with one or more playlists the grid shows; with zero, a fresh
     * no-data view replaces whatever the container held.
     */
    private void showEmptyState() {
        if (this.playlists.size() > 0) {
            this.emptyContainer.setVisibility(View.GONE);
            this.playlistRecycler.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyContainer.setVisibility(View.VISIBLE);
        this.playlistRecycler.setVisibility(View.GONE);
        // Clears any earlier no-data view so that repeated empty resumes do not stack copies in
        // the container.
        this.emptyContainer.removeAllViews();
        View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
        // The retry button is hidden, leaving the downloads button as the only action in the empty
        // view.
        emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, DownloadActivity.class);
                Add2OfflinePlaylistActivity.this.startActivity(intent);
            }
        });
        this.emptyContainer.addView(emptyView);
    }
}
