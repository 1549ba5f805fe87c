/*
 * Keeps a grid cell's image and name views, found once in the constructor, for GridAdapter to fill
 * from imageOf and nameOf.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

/** A grid cell (row_grid.xml): an image over a name. */
final class GridRow extends RecyclerView.ViewHolder {

    final ImageView image;
    final TextView name;

    GridRow(View view) {
        super(view);
        image = view.findViewById(R.id.iv_row_grid);
        name = view.findViewById(R.id.tv_row_grid);
    }
}
