package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

import java.util.ArrayList;

import app.models.Artist;

/** Artists as horizontal cards (image and name). Taps are handled by the caller. */
public class ArtistAdapter2 extends RecyclerView.Adapter<CardRow> {

    private final ArrayList<Artist> artists;

    public ArtistAdapter2(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @NonNull
    @Override
    public CardRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardRow row, int position) {
        Artist artist = artists.get(position);
        Images.load(row.image, artist.getImageThumb(), false);
        row.name.setText(artist.getName());
    }
}
