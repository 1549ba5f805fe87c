package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

import java.util.ArrayList;

/**
 * A grid of cells (image and name) over a caller's list, searchable on the name. With a footer, a
 * spinner row follows the cells until removeFooter is called (the callers page the list and call it
 * once the server has no more); the callers' span lookups give that row the full width. Taps are
 * handled by the callers.
 */
abstract class GridAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final NameFilter<T> filter;
    private boolean footer;

    GridAdapter(Context context, ArrayList<T> items, boolean withFooter) {
        this.context = context;
        this.footer = withFooter;
        this.filter = new NameFilter<>(this, items, this::nameOf);
    }

    abstract String nameOf(T item);

    abstract String imageOf(T item);

    /** The item of the cell at position (among the shown ones while a search text is set). */
    public T getItem(int position) {
        return filter.shown().get(position);
    }

    boolean isFooterAt(int position) {
        return footer && position == filter.shown().size();
    }

    void removeFooter() {
        if (footer) {
            footer = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return filter.shown().size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterAt(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new LoadingRow(parent);
        }
        return new GridRow(LayoutInflater.from(context).inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof GridRow)) return;
        GridRow row = (GridRow) holder;
        T item = filter.shown().get(position);
        Images.load(row.image, imageOf(item), false);
        row.name.setText(nameOf(item));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
