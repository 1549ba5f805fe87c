/*
 * Shows any item type as horizontal cards: two getter functions given at construction pull each
 * item's image path and name, and onBindViewHolder puts them into a CardRow inflated from
 * row_card. Images always load as server addresses, since local is false.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

import java.util.ArrayList;
import java.util.function.Function;

/** Items as horizontal cards (image and name). Taps are handled by the caller. */
class CardAdapter<T> extends RecyclerView.Adapter<CardRow> {

    private final ArrayList<T> items;
    /**
     * Getters such as Album::getImageThumb and Album::getName in AlbumAdapter2; neither is applied
     * until a row is bound.
     */
    private final Function<T, String> image, name;

    CardAdapter(ArrayList<T> items, Function<T, String> image, Function<T, String> name) {
        this.items = items;
        this.image = image;
        this.name = name;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CardRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, as this adapter holds no context of its own.
        return new CardRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardRow row, int position) {
        T item = items.get(position);
        Images.load(row.image, image.apply(item), false);
        row.name.setText(name.apply(item));
    }
}
