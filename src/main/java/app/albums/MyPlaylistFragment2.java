/*
 * Lists the user's saved playlists from DatabaseHelper in a two-column grid. An add button opens a
 * dialog that creates a new playlist, and a search box filters the grid. The fragment owns one
 * playlists list that the adapter wraps. Every refresh clears that list, refills it from the
 * store, notifies the adapter and then calls updateEmptyView. A refresh happens when the page
 * becomes visible, on each resume after the first, and after a playlist is added. A tap on a
 * playlist goes through ApiHelper to open SongByOFFPlaylistActivity with the Playlist itself as
 * the "item" extra.
 */
package app.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByOFFPlaylistActivity;

import java.util.ArrayList;

import app.adapters.PlaylistAdapter;
import app.listeners.ItemClickListener;
import app.listeners.SongClickListener;
import app.models.Playlist;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.DatabaseHelper;

public class MyPlaylistFragment2 extends Fragment {

    private Button addButton;
    private RecyclerView playlistList;
    private PlaylistAdapter playlistAdapter;
    /**
     * False until the first onResume; it lets onResume skip the reload that would repeat
     * onCreateView's load.
     */
    private Boolean resumed = false;
    private SearchView searchView;
    private FrameLayout emptyContainer;
    /**
     * One list instance, made in onCreateView and handed to the adapter. Refreshes fill it in
     * place with clear and addAll, because giving the field a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<Playlist> playlists;
    private DatabaseHelper playlistStore;
    private ApiHelper clickHelper;


    /**
     * Filters the playlist adapter only while the search view is expanded. Submit returns false so
     * SearchView's own handling still runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (playlistAdapter != null) {
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(newText);
                    playlistAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }
    };

    public static MyPlaylistFragment2 newInstance(int position) {
        MyPlaylistFragment2 frag = new MyPlaylistFragment2();
        return frag;
    }


    /**
     * The Add button does nothing on empty or whitespace-only input, and the dialog stays open.
     * The check trims the text but the untrimmed text is stored, so "  Rock " passes and is saved
     * with its spaces. The close icon only dismisses the dialog.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list that addPlaylist returns becomes the fragment's whole playlist
                    // list, replacing what was shown before.
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The transparent window background lets the layout's own background show. The window
        // animation style is set before show so it applies when the dialog opens.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The dialog fills the screen's width and wraps its content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Show the keyboard once the dialog is on screen
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        });
    }


    /**
     * Like the artist placeholder, it is rebuilt on each call, and removeAllViews keeps only one
     * copy. The choice depends on the full playlists list, not on the adapter's filtered view.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            playlistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutEmpty = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) layoutEmpty.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            layoutEmpty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            layoutEmpty.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(layoutEmpty);
        }
    }


    /**
     * The adapter exists only after onCreateView. Before that, visibility changes load nothing
     * here, and onCreateView does the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistStore.loadPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The first resume only sets the flag. Each later resume, such as returning from
     * SongByOFFPlaylistActivity, reloads from the store, so changes made while the fragment was
     * paused appear.
     */
    @Override
    public void onResume() {
        // Skip the reload on the first resume, the list was just loaded in onCreateView
        if (resumed && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            resumed = true;
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // super runs first, then the menu is cleared, so only the search item stays.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);


        // 9 = SHOW_AS_ACTION_IF_ROOM | SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // A new store helper is made each time the view is created; every later load and add goes
        // through it.
        playlistStore = new DatabaseHelper(getActivity());
        clickHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String subpos) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // The Playlist object itself is put into the intent under "item", so putExtra's
                // type rules apply to Playlist.
                intent.putExtra("item", playlistAdapter.getItem(pos));
                startActivity(intent);
            }

        });

        // The first load is read on the main thread before the adapter is built, so the grid has
        // data when it first draws.
        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.loadPlaylists(false));

        addButton = root.findViewById(R.id.button_add_myplaylist);
        emptyContainer = root.findViewById(R.id.fl_empty);
        playlistList = root.findViewById(R.id.rv_myplaylist);
        // Two columns per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(linearLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // With nested scrolling off, the grid does not pass its scrolling to a nested-scrolling
        // parent.
        playlistList.setNestedScrollingEnabled(false);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });


        // onClick sends taps to clickHelper with an empty subpos string. onListChanged lets the
        // adapter ask for the placeholder to be checked again when its list changes.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new SongClickListener() {
            @Override
            public void onClick(int pos) {
                clickHelper.performItemClick(pos, "");
            }

            @Override
            public void onListChanged() {
                updateEmptyView();
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);


        // Picks grid or placeholder for the first load before the view is returned.
        updateEmptyView();
        setHasOptionsMenu(true);
        return root;
    }

}
