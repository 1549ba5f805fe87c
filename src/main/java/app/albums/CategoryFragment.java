/*
 * Shows a paged grid of categories fetched with the "cat_list" request and starts
 * SongByCatActivity for a tapped category. loadCategories runs a CategoryListTask for the current
 * page. Its onEnd callback appends to the shared categories list and advances page, or sets
 * errorMessage for showEmptyState to pick an error layout. Scroll loads are guarded by isLoading
 * and isEnd, and reaching the end calls hideFooter on the adapter. Search text filters the
 * already-loaded adapter in place rather than opening another screen.
 */
package app.albums;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.DownloadActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.ringtone22.SongByCatActivity;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.EndlessScrollListener;
import com.evnolia.utils.RecyclerItemClickListener;

import app.adapters.CategoryAdapter;
import app.callbacks.CategoryListCallback;
import app.listeners.ItemClickListener;
import app.models.Category;
import app.tasks.CategoryListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private ApiHelper apiHelper;
    private String errorMessage;
    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private Boolean isLoading = false;
    private int page = 1;
    /**
     * isEnd blocks further scroll loads after an empty page; isAppending, set by the first scroll
     * load, switches showCategories from building an adapter to refreshing it.
     */
    private Boolean isEnd = false, isAppending = false;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyContainer;
    /**
     * Assigned only in onCreateOptionsMenu and read by the query listener to check whether the
     * search box is expanded.
     */
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        apiHelper = new ApiHelper(getActivity(),
                new ItemClickListener() {
                    @Override
                    public void onClick(final int pos, String name) {
                        Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                        intent.putExtra("type", getString(R.string.categories));
                        // The activity receives the categories label as type, plus the tapped
                        // item's id and name read through adapter.getItem(pos).
                        intent.putExtra("id", adapter.getItem(pos).getId());
                        intent.putExtra("name", adapter.getItem(pos).getName());
                        startActivity(intent);
                    }
                }
        );
        categories = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A full-span position takes all 3 columns and any other takes 1; adapter is
                // non-null once positions exist, since it is attached together with the first
                // page.
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apiHelper.performItemClick(position, "");
            }
        }));
        // The listener's own page argument is ignored; the fragment's page field decides what is
        // requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isEnd) {
                    if (!isLoading) {
                        // Set before posting so repeated scroll callbacks queue only one request.
                        // It is cleared in onEnd, or when no request starts.
                        isLoading = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isAppending = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    // Once paging has ended, each further scroll callback calls hideFooter on the
                    // adapter.
                    adapter.hideFooter();
                }
            }
        });
        // Loads the first page; isAppending is still false, so its result creates the adapter.
        loadCategories();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Without a network, it clears isLoading and shows the internet error. Otherwise it runs a
     * CategoryListTask for "cat_list" at the current page, passing the page again as the execute
     * argument.
     */
    private void loadCategories() {
        if (apiHelper.isNetworkAvailable()) {
            new CategoryListTask(new CategoryListCallback() {
                @Override
                public void onEnd(String status, String msg, String packageName, ArrayList<Category>
                        categoryList) {
                    // A response arriving after detach finds getActivity() null and is ignored,
                    // since getString and the views cannot be used then.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Within a successful status, a msg of "-1" shows the
                            // unauthorized-access dialog and adds nothing to the list.
                            if (msg.equals("-1")) {
                                apiHelper.showErrorDialog(
                                        getString(R.string.error_unauth_access),
                                        packageName
                                );
                            } else if (categoryList.size() != 0) {
                                // Adds one: after page 3 arrives, page becomes 4 for the next
                                // scroll load.
                                page = ++page;
                                categories.addAll(categoryList);
                                showCategories();
                            } else {
                                isEnd = true;
                                // adapter is still null if the very first page was empty, so
                                // hideFooter is called only once a grid exists.
                                if (adapter != null) adapter.hideFooter();
                                errorMessage = getString(R.string.err_no_cat_found);
                                showEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs on every outcome, so the spinner is hidden and scroll loading is
                        // unblocked even after an error.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only a load with no categories yet hides the grid and shows the full-screen
                    // spinner.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiHelper.buildRequest("cat_list",
                            page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            // No task starts here, so isLoading is cleared to keep scroll loading possible.
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first page attaches a new CategoryAdapter over the categories list; later pages only
     * call notifyDataSetChanged on it.
     */
    private void showCategories() {
        if (!isAppending) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any loaded category keeps the grid visible; with none, the container is rebuilt from the
     * layout matching errorMessage, which must be set before this runs with an empty list.
     */
    public void showEmptyState() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Drops the previous error view so retries never stack several views in the container.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            // Each error layout must contain tv_empty_msg, btn_empty_try and btn_empty_downloads,
            // as they are used without null checks.
            TextView tv_et_msg = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv_et_msg.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View finalView) {
                            // Retry re-enables paging and requests the page that failed or came
                            // back empty.
                            isEnd = false;
                            loadCategories();
                        }
                    }
            );
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View finalView) {
                            Intent intent = new Intent(getActivity(), DownloadActivity.class);
                            startActivity(intent);
                        }
                    }
            );
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Stored in the field before the listener is attached, so onQueryTextChange can read it.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filtering happens as the user types; submit returns false, leaving it to the SearchView's
     * default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Skips filtering before the first page has created the adapter and while the search
            // view is collapsed to its icon.
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    // Android's Filter runs its filtering off the calling thread, so this
                    // notifyDataSetChanged refreshes immediately, before the filter result is
                    // published.
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            // Returns true to mark the text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
}
