package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;

import java.util.ArrayList;

import app.models.Album;

/** Albums as horizontal cards (image and name). Taps are handled by the caller. */
public class AlbumAdapter2 extends RecyclerView.Adapter<CardRow> {

    private final ArrayList<Album> albums;

    public AlbumAdapter2(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public CardRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardRow row, int position) {
        Album album = albums.get(position);
        Images.load(row.image, album.getImageThumb(), false);
        row.name.setText(album.getName());
    }
}
