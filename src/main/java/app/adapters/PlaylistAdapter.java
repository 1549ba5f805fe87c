package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.R;
import com.evnolia.utils.DatabaseHelper;

import java.util.ArrayList;

import app.listeners.SongClickListener;
import app.models.Playlist;

/**
 * The playlists kept on the device, as tiles with their name. A tap reports the tile's position
 * (getItem gives its playlist); the delete button removes the playlist from the database and the
 * list, then calls listener.onListChanged().
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistRow> implements Filterable {

    private final Context context;
    private final ArrayList<Playlist> playlists;
    private final SongClickListener listener;
    private final NameFilter<Playlist> filter;

    /** online is taken for the callers' signature: the tiles look alike for both kinds of playlist. */
    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, SongClickListener listener, Boolean online) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.filter = new NameFilter<>(this, playlists, Playlist::getName);
    }

    /** The playlist of the tile at position (among the shown ones while a search text is set). */
    public Playlist getItem(int position) {
        return filter.shown().get(position);
    }

    @Override
    public int getItemCount() {
        return filter.shown().size();
    }

    @NonNull
    @Override
    public PlaylistRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PlaylistRow row = new PlaylistRow(LayoutInflater.from(context).inflate(R.layout.row_playlist, parent, false));
        row.itemView.setOnClickListener(v -> {
            int position = row.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onClick(position);
            }
        });
        row.delete.setOnClickListener(v -> {
            int position = row.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Playlist playlist = getItem(position);
            new DatabaseHelper(context).removePlaylist(playlist.getId());
            playlists.remove(playlist);
            notifyDataSetChanged();
            listener.onListChanged();
        });
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistRow row, int position) {
        row.name.setText(getItem(position).getName());
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class PlaylistRow extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView delete;

        PlaylistRow(View view) {
            super(view);
            name = view.findViewById(R.id.tv_row_playlist);
            delete = view.findViewById(R.id.iv_row_playlist_delete);
        }
    }
}
