/*
 * Shows songs as CardRow cards, with the cover from getImageSmall loaded as a server address and
 * the title as the name. The tap listener is set once per row in onCreateViewHolder and reads the
 * row's position only when tapped, so a recycled row reports the song it shows now.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.R;

import java.util.ArrayList;

import app.listeners.SongClickListener;
import app.models.Song;

/** Server songs as horizontal cards (cover and title); a tap reports the card's position. */
public class CardListAdapter extends RecyclerView.Adapter<CardRow> {

    private final Context context;
    private final ArrayList<Song> songs;
    private final SongClickListener listener;

    /** activity is taken for the callers' signature; the cards have no set-as button. */
    public CardListAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, BaseActivity activity) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @NonNull
    @Override
    public CardRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardRow row = new CardRow(LayoutInflater.from(context).inflate(R.layout.row_card, parent, false));
        row.itemView.setOnClickListener(v -> {
            // Read at tap time, not captured at creation, because one holder is rebound to many
            // positions as the list scrolls.
            int position = row.getBindingAdapterPosition();
            // NO_POSITION means the row is no longer bound to an item, e.g. during a removal
            // before layout runs, so the tap is dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onClick(position);
            }
        });
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull CardRow row, int position) {
        Song song = songs.get(position);
        Images.load(row.image, song.getImageSmall(), false);
        row.name.setText(song.getTitle());
    }
}
