package app.adapters;

import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * An adapter's search: shows the items whose name contains the text, ignoring case; an empty text
 * shows the whole list. null items (loading rows) always stay.
 *
 * The callers keep changing the list in place (pages appended, loading rows added and removed,
 * playlists deleted) and notify the adapter, also while a text is set. So the matches are worked
 * out again, on the main thread, on every notification of the adapter, and the filter's worker
 * thread never reads the list.
 */
final class NameFilter<T> extends Filter {

    private final RecyclerView.Adapter<?> adapter;
    private final List<T> items;
    private final Function<T, String> nameOf;
    /** The search text in lower case; "" while there is none. */
    private String query = "";
    /** The items shown while query is set; null while it is not. */
    private ArrayList<T> matches;

    NameFilter(RecyclerView.Adapter<?> adapter, List<T> items, Function<T, String> nameOf) {
        this.adapter = adapter;
        this.items = items;
        this.nameOf = nameOf;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refresh();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                refresh();
            }
        });
    }

    /** The items the adapter shows: the matches while a text is set, else the whole list. */
    List<T> shown() {
        return matches == null ? items : matches;
    }

    /** Whether a search text is set. */
    boolean isActive() {
        return matches != null;
    }

    private void refresh() {
        if (query.isEmpty()) {
            matches = null;
            return;
        }
        ArrayList<T> found = new ArrayList<>();
        for (T item : items) {
            if (item == null) {
                found.add(null);
                continue;
            }
            String name = nameOf.apply(item);
            if (name != null && name.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(item);
            }
        }
        matches = found;
    }

    @Override
    protected FilterResults performFiltering(CharSequence text) {
        return new FilterResults();
    }

    @Override
    protected void publishResults(CharSequence text, FilterResults results) {
        query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
        // The notification works the matches out again (see the observer above).
        adapter.notifyDataSetChanged();
    }
}
