/*
 * Runs one combined search and shows its songs, artists and albums in three horizontal lists. Each
 * list has a count and a link to a full-screen search for that kind. A submitted query is stored
 * in AppState.searchQuery and the lists are cleared. loadSongs then sends a single page-1 request
 * whose reply fills all three lists, and showResults builds new adapters for them. updateViews
 * shows an error layout when all three lists are empty, and otherwise shows only the sections that
 * have items. The links push SongSearchFragment, ArtistSearchFragment or AlbumSearchFragment onto
 * the back stack; AlbumSearchFragment, for one, loads from the same shared query.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.PlayerService;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByCatActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.CardListAdapter;
import app.adapters.ArtistAdapter2;
import app.adapters.AlbumAdapter2;
import app.asynctask.SongSearchTask;
import app.interfaces.SongSearchCallback;
import app.listeners.SongClickListener;
import app.listeners.ItemClickListener;
import app.models.Song;
import app.models.Artist;
import app.models.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Result lists shared with the adapters built in showResults. They are cleared on each submit
     * and filled by loadSongs.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;

    /**
     * Count labels that show each list's size in parentheses, and the links that open the full
     * search for artists, albums or songs.
     */
    private TextView artistsTotal, albumsTotal, songsTotal;
    private TextView artistsLink, albumsLink, allSongsLink;

    private ApiHelper searchHelper;
    private LinearLayout resultsLayout;
    private LinearLayout songsSection, artistsSection, albumsSection;
    private FrameLayout emptyLayout;
    private RecyclerView songList, artistList, albumList;
    private CircularProgressBar progressBar;

    private CardListAdapter songAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter2 albumAdapter;

    /**
     * Set before each updateViews call that can reach the empty branch, and compared with three
     * string resources to pick the error layout.
     */
    private String errorMessage;
    private SearchView searchView;
    /** Counts the requests made; a reply to any but the last one, such as an earlier query's, is dropped. */
    private int requests;


    public SearchFragment() {

    }
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // False leaves text changes to SearchView; nothing is searched until submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Offline, only a toast appears and the earlier results remain.
            if (searchHelper.isNetworkAvailable()) {
                // spaces are URL-encoded for the request
                AppState.searchQuery = query.replace(" ", "%20");
                // All three lists are emptied and each existing adapter is notified, so old
                // results disappear before the new reply arrives. The adapters are null until the
                // first showResults.
                songs.clear();
                artists.clear();
                albums.clear();

                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }

                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }

                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }

                loadSongs();

            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Sends one search request for page 1 with an empty type, and its reply carries songs, artists
     * and albums together. Without a network it shows the no-internet layout, but only when all
     * three lists are empty.
     */
    private void loadSongs() {

        if (searchHelper.isNetworkAvailable()) {

            // Requests are numbered so that only the latest one's reply is applied. For example,
            // two quick submits give requests 1 and 2, and the reply for request 1 is dropped.
            final int request = ++requests;
            SongSearchTask songSearchTask = new SongSearchTask(new SongSearchCallback() {
                @Override
                public void onEnd(String response, ArrayList<Song> songArrayList,
                              ArrayList<Artist> artistArrayList, ArrayList<Album> albumArrayList) {
                    if (request != requests) return;
                    // Results and texts are applied only while getActivity() returns non-null. Otherwise
                    // they are dropped.
                    if (getActivity() != null) {

                        // A response of "1" means results came back. errorMessage is preset to
                        // no-data, so if all three lists stay empty, updateViews shows the no-data
                        // layout.
                        if (response.equals("1")) {
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songArrayList);
                            artists.addAll(artistArrayList);
                            albums.addAll(albumArrayList);
                            // Counts come from the lists after adding. For example, three albums
                            // in the reply added to an empty list gives "(3)".
                            albumsTotal.setText("(" + albums.size() + ")");
                            artistsTotal.setText("(" + artists.size() + ")");
                            songsTotal.setText("(" + songs.size() + ")");
                            showResults();
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateViews();
                        }
                    }
                    // The spinner is hidden whether or not getActivity() returned null, unlike the
                    // result handling above.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only songs is emptied here; the other two lists are emptied on submit.
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    // Both the error area and the result area are hidden while the spinner shows.
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, searchHelper.buildRequest("song_search", 1, "", "",
                    AppState.searchQuery, "", "", "", "", "", "", "", "", "",
                    "", AppState.user.getId(), "", null));
            songSearchTask.execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateViews();
        }
    }

    /**
     * Replaces all three adapters on every successful reply.
     */
    private void showResults() {

        // The cast to BaseActivity below requires the host activity to be one.
        songAdapter = new CardListAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onClick(int position) {
                // Copies the current results into the shared AppState.songList under the key
                // "search" and records the tapped index. It then starts PlayerService with
                // action.ACTION_PLAY.
                AppState.isOnline = true;
                AppState.songList.clear();
                AppState.songList.addAll(songs);
                AppState.currentListKey = "search";
                AppState.isNewAdded = true;
                AppState.playPosition = position;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }

            @Override
            public void onListChanged() {
            }
        }, (BaseActivity) getActivity());
        songList.setAdapter(songAdapter);

        artistAdapter = new ArtistAdapter2(artists);
        artistList.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter2(albums);
        albumList.setAdapter(albumAdapter);


        updateViews();
    }

    public void updateViews() {
        // When all three lists are empty, the empty area is rebuilt with the layout matching
        // errorMessage, and its retry button calls loadSongs.
        if (songs.size() <= 0 && albums.size() <= 0 && artists.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View errorLayout = null;

            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                errorLayout = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMessage = (TextView) errorLayout.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);

            View btnTryAgain = errorLayout.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            View btnDownloads = errorLayout.findViewById(R.id.btn_empty_downloads);
            btnDownloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent downloadsIntent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(downloadsIntent);
                }
            });
            emptyLayout.addView(errorLayout);

        } else {
            // Each section is shown only when its list has items. For example, results with songs
            // and albums but no artists hide just the artist row.
            resultsLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0)
                songsSection.setVisibility(View.VISIBLE);
            else
                songsSection.setVisibility(View.GONE);

            if (artists.size() > 0)
                artistsSection.setVisibility(View.VISIBLE);
            else
                artistsSection.setVisibility(View.GONE);

            if (albums.size() > 0)
                albumsSection.setVisibility(View.VISIBLE);
            else
                albumsSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other menus before inflating the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The SearchView is kept in a field, and queryListener handles its submits.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        // Routes clicks by section. The artist string opens SongByCatActivity for
        // artists.get(position), and the albums string opens it for albums.get(position). Any
        // other section starts the activity with no extras.
        searchHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String section) {

                Intent songCatIntent = new Intent(getActivity(), SongByCatActivity.class);
                String catName = "";
                if (section.equals(getString(R.string.artist))) {
                    songCatIntent.putExtra("type", getString(R.string.artist));
                    songCatIntent.putExtra("id", artists.get(position).getId());
                    catName = artists.get(position).getName();
                    songCatIntent.putExtra("name", catName);

                } else if (section.equals(getString(R.string.albums))) {
                    songCatIntent.putExtra("type", getString(R.string.albums));
                    songCatIntent.putExtra("id", albums.get(position).getId());
                    catName = albums.get(position).getName();
                    songCatIntent.putExtra("name", catName);
                }
                startActivity(songCatIntent);
            }
        });

        // This cast requires the host activity to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar().setTitle(getString(R.string.search));

        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        LinearLayout headerAdView = (LinearLayout) rootView.findViewById(R.id.ll_adView);
        LinearLayout footerAdView = (LinearLayout) rootView.findViewById(R.id.ll_adView2);
        // Banner ads go into both the header and the footer containers.
        searchHelper.showBannerAd(headerAdView);
        searchHelper.showBannerAd(footerAdView);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_search);
        artistList = (RecyclerView) rootView.findViewById(R.id.rv_search_artist);
        // All three lists scroll horizontally, and each has its own layout manager.
        LinearLayoutManager layoutManagerR2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(layoutManagerR2);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = (RecyclerView) rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager layoutManagerR1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(layoutManagerR1);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = (RecyclerView) rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManagerLN = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songList.setLayoutManager(layoutManagerLN);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        resultsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        songsSection = (LinearLayout) rootView.findViewById(R.id.ll_search_song);
        artistsSection = (LinearLayout) rootView.findViewById(R.id.ll_search_artist);
        albumsSection = (LinearLayout) rootView.findViewById(R.id.ll_search_albums);
        artistsTotal = (TextView) rootView.findViewById(R.id.tv_search_artist_tot);
        albumsTotal = (TextView) rootView.findViewById(R.id.tv_search_albums_tot);
        songsTotal = (TextView) rootView.findViewById(R.id.tv_search_songs_tot);
        artistsLink = (TextView) rootView.findViewById(R.id.tv_search_artist);
        allSongsLink = (TextView) rootView.findViewById(R.id.tv_search_songs_all);
        albumsLink = (TextView) rootView.findViewById(R.id.tv_search_albums);

        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.performItemClick(position, getString(R.string.artist));
            }
        }));

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.performItemClick(position, getString(R.string.albums));
            }
        }));

        allSongsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SongSearchFragment();
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in getFragments() equals the back-stack depth,
                // for example index 0 when nothing is stacked yet. It then adds the new fragment
                // to R.id.fragment. The back-stack entry lets Back remove the new fragment and
                // show the hidden one again.
                fragmentTransaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_songs));
                fragmentTransaction.addToBackStack(getString(R.string.search_songs));
                fragmentTransaction.commit();
            }
        });

        artistsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ArtistSearchFragment();
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
                fragmentTransaction.addToBackStack(getString(R.string.search_artist));
                fragmentTransaction.commit();
            }
        });

        albumsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AlbumSearchFragment loads from AppState.searchQuery when created, so it
                // continues this fragment's last query with paging.
                Fragment fragment = new AlbumSearchFragment();
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
                fragmentTransaction.addToBackStack(getString(R.string.search_albums));
                fragmentTransaction.commit();
            }
        });


        // Searches at once with the query already held in AppState.
        loadSongs();

        // Required for onCreateOptionsMenu to run.
        setHasOptionsMenu(true);
        return rootView;
    }


}
