/*
 * Keeps a card's image and name views, found once in the constructor, so CardAdapter and
 * CardListAdapter bind them without a lookup per bind.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

/** A horizontal card (row_card.xml): an image over a name. */
final class CardRow extends RecyclerView.ViewHolder {

    final ImageView image;
    final TextView name;

    CardRow(View view) {
        super(view);
        image = view.findViewById(R.id.iv_row_card);
        name = view.findViewById(R.id.tv_row_card);
    }
}
