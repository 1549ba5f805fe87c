/*
 * Lists the user's playlists stored through DatabaseHelper in a two-column grid and lets the user
 * add new ones. onCreateView loads playlists into one list that PlaylistAdapter shares. The add
 * dialog's add action replaces that list's contents with what addPlaylist returns and refreshes
 * the grid. A tap goes to songHelper.performItemClick, and songHelper is built with a callback
 * that opens SongByMyPlaylistActivity for the tapped Playlist. Adding a playlist and the adapter's
 * onListChanged both rerun showEmptyState, and the search menu filters the adapter.
 */
package app.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByMyPlaylistActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.DatabaseHelper;
import app.adapters.PlaylistAdapter;
import app.listeners.ItemClickListener;
import app.listeners.SongClickListener;
import app.models.Playlist;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyPlaylistFragment extends Fragment {

    RecyclerView recyclerView;
    Button addButton;

    private ApiHelper songHelper;
    /**
     * The adapter holds this same instance, so it is changed in place with clear and addAll rather
     * than replaced, and notifyDataSetChanged then redraws it.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistAdapter adapter;
    private FrameLayout emptyContainer;
    private DatabaseHelper playlistDatabase;
    private SearchView searchView;

    public MyPlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Shows a dialog with no title, a transparent background and full width. A blank name leaves
     * the dialog open, and the close icon dismisses it without saving.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        final ImageView cancel = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button add = (Button) dialog.findViewById(R.id.button_addplay_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces, such as "   ", trims to empty and is ignored. A valid
                // name is passed on untrimmed.
                if(!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list that addPlaylist returns replaces the whole contents, and true is
                    // passed as in loadPlaylists.
                    playlists.addAll(playlistDatabase.addPlaylist(input.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    showEmptyState();
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The animation style is set before show() so it applies when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // After show(), the width is set to fill the screen and the height to fit the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Posted to run after the dialog is shown, so the keyboard opens for the input once it is
        // on screen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    class Listener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            if(adapter != null) {
                // Filtering is skipped while searchView.isIconified() is true.
                if(!searchView.isIconified()) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    /**
     * Decides from playlists alone. An empty list rebuilds the no-data view with the playlist
     * message, hides retry, and wires the downloads button to DownloadActivity.
     */
    private void showEmptyState() {
        if(playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clearing first keeps repeated calls from stacking several empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    SearchView.OnQueryTextListener queryListener = new Listener();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed, so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistDatabase = new DatabaseHelper(getActivity());
        // The callback indexes the adapter by position and sends the whole Playlist as the "item"
        // extra.
        songHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        // Playlists are read once for each view made; later changes come from the add dialog or
        // the adapter.
        playlists.addAll(playlistDatabase.loadPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // When the adapter calls onListChanged, the empty state is recomputed from playlists. true
        // is passed to the adapter as given.
        adapter = new PlaylistAdapter(getActivity(), playlists, new SongClickListener() {
            @Override
            public void onClick(int position) {
                songHelper.performItemClick(position, "");
            }

            @Override
            public void onListChanged() {
                showEmptyState();
            }
        }, true);
        recyclerView.setAdapter(adapter);
        // Sets the first visibility, so a user with no playlists sees the no-data message at once.
        showEmptyState();
        setHasOptionsMenu(true);
        return view;
    }

}
