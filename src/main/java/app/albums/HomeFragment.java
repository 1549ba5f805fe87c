/*
 * Builds a home screen with a banner slider and horizontal rows of trending songs, recent songs,
 * artists and albums. onCreateView finds the views, creates empty lists and wires click handlers,
 * then loadHomeData checks the network and runs HomeDataTask. Its callback fills the lists, shows
 * only the sections that have content, attaches adapters and starts banner auto-slide. A song tap
 * may first replace the shared AppState.songList, then goes through ApiHelper.performItemClick to
 * the ItemClickListener built in onCreateView, which starts PlayerService or opens other screens.
 * sliderHandler and autoSlideRunnable move the banners; page changes and resume reschedule them,
 * and pause and destroy remove them.
 */
package app.albums;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.PlayerService;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByCatActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.BannerPagerAdapter;
import app.adapters.CardListAdapter;
import app.listeners.HomeDataListener;
import app.listeners.ItemClickListener;
import app.listeners.SongClickListener;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;
import app.tasks.HomeDataTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    //Ui
    private LinearLayout adLayout, adLayout2;
    /**
     * Hosts the inflated layout_err_internet child with its retry and downloads buttons; its
     * tv_empty_msg text is set from errorMessage before the layout is shown.
     */
    private FrameLayout emptyLayout;
    /**
     * The "view all" labels; each one's click handler is set at the end of onCreateView.
     */
    private TextView artistAllView, songsAllView, albumsAllView, recentAllView;
    private RecyclerView artistRecycler, songsRecycler, albumsRecycler, recentRecycler;
    /**
     * homeLayout is hidden in the task's onStart and shown again only after a status "1" response.
     * updateSectionVisibility switches the four section layouts one by one.
     */
    private LinearLayout homeLayout, trendingLayout, artistSectionLayout, albumSectionLayout, recentSectionLayout;
    private EnchantedViewPager bannerPager;
    /**
     * Shown in onStart, and hidden after any response that arrives while an activity is attached,
     * or at once when there is no network.
     */
    private CircularProgressBar loadingBar;

    //Variables
    private String errorMessage;

    //Lists
    private ArrayList<Song> recentSongs;
    /**
     * Created empty in each onCreateView and filled by addAll in onDataLoaded. The adapters get
     * these same list objects, and the artist, album and banner click branches index into them by
     * position.
     */
    private ArrayList<Artist> artistsList;
    private ArrayList<Banner> bannersList;
    private ArrayList<Album> albumsList;

    //Adapters
    private CardListAdapter recentSongsAdapter;
    /**
     * A new adapter is built and set on its recycler each time a status "1" response arrives.
     */
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter2 albumAdapter;
    private BannerPagerAdapter bannerAdapter;

    /**
     * Assigned at the end of onCreateView. Every post and removeCallbacks below reads this field
     * when it runs.
     */
    private Runnable autoSlideRunnable;
    /**
     * Checks the network, builds the request, shows dialogs and banner ads, and passes
     * performItemClick(position, type) on to the ItemClickListener given in onCreateView.
     */
    private ApiHelper homeNavigator;

    /**
     * Gives the recent list from local storage, not from the server response.
     */
    private DatabaseHelper recentSongsStore;

    //Section the current play list was taken from
    private String lastSection = "";

    //Controlling slider
    private Boolean isSliderRunning = false;
    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment. All slides
     * are posted through this one handler, so a single removeCallbacks cancels whatever slide is
     * pending.
     */
    private final Handler sliderHandler = new Handler();

    /**
     * Attached to the SearchView in onCreateOptionsMenu. Text changes return false and do nothing
     * here; only a submit opens the search screen.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Only spaces are encoded: "love song" is stored as "love%20song", and every other
            // character is left as it is.
            AppState.searchQuery = newText.replace(" ", "%20");
            SearchFragment searchFragment = new SearchFragment();
            androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The home fragment is found by its tag and hidden, not removed, so it keeps its views
            // and lists while the search screen is on top.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            // Popping this back stack entry reverses the transaction, which removes the search
            // fragment and shows home again.
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            // Returning true tells the SearchView the submit has been handled here.
            return true;
        }
    };

    /**
     * Filled from the songs in a status "1" response. It backs the trending row and becomes the
     * play list when a trending song is tapped.
     */
    private ArrayList<Song> trendingSongs;
    private CardListAdapter trendingAdapter;

    /**
     * Must run after the lists are filled. The recent row needs at least three songs: with two it
     * is hidden. Each other row needs only one item.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3) recentSectionLayout.setVisibility(View.GONE);
        else recentSectionLayout.setVisibility(View.VISIBLE);

        if (trendingSongs.size() == 0) trendingLayout.setVisibility(View.GONE);
        else trendingLayout.setVisibility(View.VISIBLE);

        if (artistsList.size() == 0) artistSectionLayout.setVisibility(View.GONE);
        else artistSectionLayout.setVisibility(View.VISIBLE);

        if (albumsList.size() == 0) albumSectionLayout.setVisibility(View.GONE);
        else albumSectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called once from onCreateView and again from the retry button. Without a network it starts
     * no task and shows the no-connection message instead.
     */
    private void loadHomeData() {
        if (homeNavigator.isNetworkAvailable()) {
            new HomeDataTask(new HomeDataListener() {
                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDataLoaded(String status, String server_msg, ArrayList<Banner> banners, ArrayList<Album> albums,
                                         ArrayList<Artist> artists, ArrayList<Song> songs) {
                    // When getActivity() returns null, none of the list or view updates run, but both ad
                    // layouts are still passed to showBannerAd below.
                    if (getActivity() != null) {
                        // A status of "1" fills the screen. A status of "-2" passes the server's
                        // own message to showServerError. Any other status shows the generic
                        // server error text in the empty layout, with its retry button.
                        if (status.equals("1")) {
                            // The lists are appended to, not replaced.
                            bannersList.addAll(banners);
                            albumsList.addAll(albums);
                            artistsList.addAll(artists);
                            trendingSongs.addAll(songs);
                            // Recent songs come from recentSongsStore with the arguments true and
                            // "15", not from the response.
                            recentSongs.addAll(recentSongsStore.loadRecentSongs(true, "15"));

                            //Put trending songs on main songs list
                            if (AppState.songList.size() == 0 && songs.size() > 0) {
                                AppState.songList.addAll(songs);
                                ((BaseActivity) getActivity()).bindSong(AppState.songList.get(0), "home");
                            }

                            //Show only non-empty item
                            updateSectionVisibility();

                            //Banner list
                            bannerAdapter = new BannerPagerAdapter(getActivity(), bannersList);
                            // The adapter reads bannersList, which was filled just above, so the
                            // pager has its pages as soon as it is set.
                            bannerPager.setAdapter(bannerAdapter);
                            // When getCount() is above 2, the banner pager starts on item 1 rather than
                            // item 0.
                            if (bannerAdapter.getCount() > 2) bannerPager.setCurrentItem(1);

                            //Auto slide banners
                            if (bannerAdapter.getCount() > 1) {
                                // Removing first keeps at most one slide pending. The first slide
                                // waits 4000 ms; later reschedules use 3000 ms.
                                sliderHandler.removeCallbacks(autoSlideRunnable);
                                sliderHandler.postDelayed(autoSlideRunnable, 4000);
                            }

                            //Artists list
                            artistAdapter = new ArtistAdapter2(artistsList);
                            // ArtistAdapter2 gets no click listener; artist taps come from the
                            // RecyclerItemClickListener added in onCreateView.
                            artistRecycler.setAdapter(artistAdapter);

                            //Trending songs list
                            trendingAdapter = new CardListAdapter(getActivity(), trendingSongs, new SongClickListener() {
                                @Override
                                public void onClick(int position) {
                                    if (homeNavigator.isNetworkAvailable()) {
                                        AppState.isOnline = true;
                                        // If the play list already came from trending, it is kept
                                        // and only the position changes. Coming from another
                                        // section, it is replaced with trendingSongs and
                                        // isNewAdded is set.
                                        lastSection = "trend";
                                        if (!AppState.currentListKey.equals(lastSection)) {
                                            AppState.songList.clear();
                                            AppState.songList.addAll(trendingSongs);
                                            AppState.currentListKey = lastSection;
                                            AppState.isNewAdded = true;
                                        }

                                        // playPosition is set before performItemClick, because the
                                        // songs branch of the ItemClickListener starts
                                        // PlayerService with ACTION_PLAY straight away.
                                        AppState.playPosition = position;
                                        homeNavigator.performItemClick(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onListChanged() {

                                }
                            }, (BaseActivity) getActivity());
                            songsRecycler.setAdapter(trendingAdapter);

                            //Recent songs list
                            recentSongsAdapter = new CardListAdapter(getActivity(), recentSongs, new SongClickListener() {
                                @Override
                                public void onClick(int position) {
                                    if (homeNavigator.isNetworkAvailable()) {
                                        // Same steps as the trending handler, keyed "recent".
                                        // Tapping a recent song after a trending one swaps
                                        // AppState.songList for recentSongs.
                                        lastSection = "recent";
                                        AppState.isOnline = true;
                                        if (!AppState.currentListKey.equals(lastSection)) {
                                            AppState.songList.clear();
                                            AppState.songList.addAll(recentSongs);
                                            AppState.currentListKey = lastSection;
                                            AppState.isNewAdded = true;
                                        }

                                        AppState.playPosition = position;
                                        // The recent type goes to its own branch in the
                                        // ItemClickListener, which sends PlayerService the same
                                        // ACTION_PLAY intent.
                                        homeNavigator.performItemClick(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onListChanged() {

                                }
                            }, (BaseActivity) getActivity());
                            recentRecycler.setAdapter(recentSongsAdapter);

                            //Album list
                            albumAdapter = new AlbumAdapter2(albumsList);
                            albumsRecycler.setAdapter(albumAdapter);

                            // homeLayout becomes visible only on this success path.
                            homeLayout.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            if (status.equals("-2")) {
                                // With status "-2" only the dialog appears; home and empty layouts
                                // both stay hidden, so the retry button is not on screen.
                                homeNavigator.showMessageDialog(server_msg);
                            } else {
                                errorMessage = getString(R.string.err_server);
                                ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                                // Any status other than "1" and "-2" shows the retry and downloads
                                // buttons; retry runs loadHomeData again.
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Hides the spinner after every status, as long as an activity was
                        // attached.
                        loadingBar.setVisibility(View.GONE);
                    }
                    // This runs for every status, including when getActivity() returned null.
                    homeNavigator.showBannerAd(adLayout);
                    homeNavigator.showBannerAd(adLayout2);
                }
            }, homeNavigator.buildRequest("home_new", 0, "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    AppState.user.getId(), "", null)).execute();
        } else {
            // No task runs on this path, so the lists and adapters stay as they were.
            errorMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * isSliderRunning becomes true only once autoSlideRunnable has run at least once. Before that,
     * pause and resume leave the handler untouched; destroy always removes the pending slide.
     */
    @Override
    public void onPause() {
        //Stop auto slide
        if (isSliderRunning) {
            try {
                // Removing the pending slide keeps the pager from moving while the fragment is
                // paused.
                sliderHandler.removeCallbacks(autoSlideRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        //Restart auto slide
        if (isSliderRunning) {
            try {
                // Removing before posting keeps a resume from adding a second slide on top of one
                // still pending. The slider then restarts after 3000 ms.
                sliderHandler.removeCallbacks(autoSlideRunnable);
                sliderHandler.postDelayed(autoSlideRunnable, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        //Stop auto slide
        try {
            // This runs whatever isSliderRunning is, so no slide stays posted on sliderHandler
            // after the fragment is destroyed.
            sliderHandler.removeCallbacks(autoSlideRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from
        // menu_search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // IF_ROOM puts the search icon in the action bar when there is space; COLLAPSE_ACTION_VIEW
        // makes it expand into the search field when tapped.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Load layout
        View contentView = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this, onCreateOptionsMenu is not called for this fragment and the search item
        // never appears.
        setHasOptionsMenu(true);

        // Each tap is routed here by a type string that is compared with string resources. A type
        // that matches none of the branches does nothing.
        homeNavigator = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {

                // The songs and recent branches act the same way: the tap handlers have already
                // set AppState.songList and playPosition, so only the play action is sent to the
                // service.
                if (type.equals(getString(R.string.songs))) {
                    Intent mainPlayListIntent = new Intent(getActivity(), PlayerService.class);
                    mainPlayListIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(mainPlayListIntent);
                } else if (type.equals(getString(R.string.recent))) {
                    Intent mainPlayListIntent = new Intent(getActivity(), PlayerService.class);
                    mainPlayListIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(mainPlayListIntent);
                } else if (type.equals(getString(R.string.artist))) {
                    Fragment detailsFragment = new ArtistAlbumsFragment();
                    Bundle bundle = new Bundle();
                    // The artist at the tapped position goes to ArtistAlbumsFragment as a
                    // Serializable argument under the key "item".
                    bundle.putSerializable("item", (Serializable) artistsList.get(position));
                    detailsFragment.setArguments(bundle);
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment in the parent manager whose index equals the current back
                    // stack count; with an empty back stack that is index 0.
                    transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, detailsFragment, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    Intent mainPlayListIntent = new Intent(getActivity(), SongByCatActivity.class);
                    mainPlayListIntent.putExtra("type", getString(R.string.albums));
                    // SongByCatActivity receives the type albums plus the id and name of the
                    // tapped album.
                    mainPlayListIntent.putExtra("id", albumsList.get(position).getId());
                    mainPlayListIntent.putExtra("name", albumsList.get(position).getName());
                    startActivity(mainPlayListIntent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent mainPlayListIntent = new Intent(getActivity(), SongByCatActivity.class);
                    mainPlayListIntent.putExtra("type", getString(R.string.banner));
                    // Banners open the same activity as albums but with the type banner, using the
                    // id and name from bannersList.
                    mainPlayListIntent.putExtra("id", bannersList.get(position).getId());
                    mainPlayListIntent.putExtra("name", bannersList.get(position).getName());
                    startActivity(mainPlayListIntent);
                }
            }
        });

        // Must exist before loadHomeData, because the success callback reads recent songs from it.
        recentSongsStore = new DatabaseHelper(getActivity());

        adLayout = contentView.findViewById(R.id.ll_adView);
        adLayout2 = contentView.findViewById(R.id.ll_adView2);

        // Each new view starts with fresh empty lists, so a recreated view reloads everything from
        // the server.
        recentSongs = new ArrayList<>();
        artistsList = new ArrayList<>();
        bannersList = new ArrayList<>();
        albumsList = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        loadingBar = contentView.findViewById(R.id.pb_home);

        emptyLayout = contentView.findViewById(R.id.fl_empty);

        // The error layout is inflated with no parent, then attached to emptyLayout by addView.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(childLayout);
        // Retry runs the whole load again: spinner, request, and on success another round of
        // addAll into the lists.
        childLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Try again
                loadHomeData();
            }
        });
        // Opens DownloadActivity, so downloaded songs can still be reached without a connection.
        childLayout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //intent to downloaded songs
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });

        //Banner slider
        bannerPager = contentView.findViewById(R.id.viewPager_home);
        bannerPager.useAlpha();
        bannerPager.useScale();

        //Artist list
        artistRecycler = contentView.findViewById(R.id.rv_home_artist);
        // Each of the four rows uses a horizontal LinearLayoutManager, which makes it scroll
        // sideways.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(artistLayoutManager);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full relayout.
        artistRecycler.setHasFixedSize(true);

        //Albums list
        albumsRecycler = contentView.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(albumLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        //Trending songs list
        songsRecycler = contentView.findViewById(R.id.rv_home_songs);
        LinearLayoutManager allSongsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(allSongsLayoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        //Recent songs list
        recentRecycler = contentView.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentSongsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(recentSongsLayoutManager);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);

        //Layout
        homeLayout = contentView.findViewById(R.id.ll_home);
        trendingLayout = contentView.findViewById(R.id.ll_trending);
        artistSectionLayout = contentView.findViewById(R.id.ll_artist);
        albumSectionLayout = contentView.findViewById(R.id.ll_albums);
        recentSectionLayout = contentView.findViewById(R.id.ll_recent);

        //View all
        artistAllView = contentView.findViewById(R.id.tv_home_artist_all);
        songsAllView = contentView.findViewById(R.id.tv_home_songs_all);
        albumsAllView = contentView.findViewById(R.id.tv_home_albums_all);
        recentAllView = contentView.findViewById(R.id.tv_home_recent_all);

        //Load home data
        loadHomeData();

        //Click listener for artist list
        artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Goes through the artist branch of the ItemClickListener, which opens
                        // ArtistAlbumsFragment for artistsList.get(position).
                        homeNavigator.performItemClick(position, getString(R.string.artist));
                    }
                }));

        //Click listener for albums list
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Goes through the albums branch, which starts SongByCatActivity for
                        // albumsList.get(position).
                        homeNavigator.performItemClick(position, getString(R.string.albums));
                    }
                }));

        //View all click listener for artist list
        artistAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ArtistFragment over the current fragment, tagged and back-stacked under
                // the artist string, and sets the action bar title to match.
                ArtistFragment detailsFragment = new ArtistFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Uses the same index rule as the artist branch: the fragment at the back stack
                // count's position is hidden.
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, detailsFragment, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        //View all click listener for albums list
        albumsAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the artist screen, using AlbumsFragment and the albums string as
                // tag, back stack name and title.
                AlbumsFragment detailsFragment = new AlbumsFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, detailsFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        //View all click listener for songs list
        songsAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps again, using AllSongsFragment and the all_songs string.
                AllSongsFragment detailsFragment = new AllSongsFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, detailsFragment, getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        //View all click listener for recent songs list
        recentAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Switches DashboardFragment's static navigationView to item 1 instead of
                    // opening a fragment. Any exception, including a null navigationView, is
                    // caught and printed.
                    DashboardFragment.navigationView.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Also receives page changes made by the runnable, not only by a swipe.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any page change pushes the next auto slide a full 3000 ms away, so after a
                // manual swipe the slider waits a whole interval.
                sliderHandler.removeCallbacks(autoSlideRunnable);
                sliderHandler.postDelayed(autoSlideRunnable, 3000);
            }
        });

        //Moves the banner slider to the next page, wrapping around at the end
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Set on the first run and never cleared. onPause and onResume act only once
                    // it is true.
                    isSliderRunning = true;
                    // When the last index getCount() - 1 is reached, the slide goes back to page 0. With
                    // getCount() == 3 the pages run 0, 1, 2, 0, and so on.
                    if (bannerPager.getCurrentItem() == (bannerAdapter.getCount() - 1)) {
                        bannerPager.setCurrentItem(0, true);
                    } else {
                        // Otherwise it moves one page forward: from page 1 of 3 to page 2,
                        // animated.
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                    }
                    // Reposting after each slide keeps the loop going, with one pending post at a
                    // time.
                    sliderHandler.removeCallbacks(autoSlideRunnable);
                    sliderHandler.postDelayed(autoSlideRunnable, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The sections stay hidden until the task's callback fills them and shows homeLayout.
        return contentView;
    }

}
