package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

/** The spinner row: SongAdapter's loading row and the grids' paging footer. It takes no taps. */
final class LoadingRow extends RecyclerView.ViewHolder {

    LoadingRow(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false));
        itemView.setEnabled(false);
    }
}
