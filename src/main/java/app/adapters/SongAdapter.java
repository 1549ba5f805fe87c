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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evnolia.ringtone22.BaseActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.AppState;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Objects;

import app.listeners.SongClickListener;
import app.models.Song;

/**
 * A list of songs: cover, title, artist and a set-as button. mode is "online" (covers are server
 * addresses), "downloads" or "offline" (covers are uris on the device). A null entry in the list is
 * a loading row. The row of the playing song has its title in the accent colour.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_SONG = 0;
    private static final int TYPE_LOADING = 1;

    private final Context context;
    private final ArrayList<Song> songs;
    private final SongClickListener listener;
    private final boolean localImages;
    private final BaseActivity activity;
    private final NameFilter<Song> filter;
    /** Ads handed over by the callers. No ad rows are drawn: the ad SDK stand-ins deliver none. */
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private NativeAdsManager nativeAdsManager;

    public SongAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String mode,
                       BaseActivity activity) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.localImages = "offline".equals(mode) || "downloads".equals(mode);
        this.activity = activity;
        this.filter = new NameFilter<>(this, songs, Song::getTitle);
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
    }

    public void setNativeAdsManager(NativeAdsManager manager) {
        nativeAdsManager = manager;
    }

    @Override
    public int getItemCount() {
        return filter.shown().size();
    }

    @Override
    public int getItemViewType(int position) {
        return filter.shown().get(position) == null ? TYPE_LOADING : TYPE_SONG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingRow(parent);
        }
        SongRow row = new SongRow(LayoutInflater.from(context).inflate(R.layout.row_song, parent, false));
        row.itemView.setOnClickListener(v -> {
            int position = row.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The callers index their own list, so a filtered row reports its place in it.
            int index = filter.isActive() ? songs.indexOf(filter.shown().get(position)) : position;
            if (index >= 0) {
                listener.onClick(index);
            }
        });
        row.setAs.setOnClickListener(v -> {
            int position = row.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            activity.setRingtone(filter.shown().get(position).getUrl(), "ring");
        });
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SongRow)) return;
        SongRow row = (SongRow) holder;
        Song song = filter.shown().get(position);
        Images.load(row.cover, song.getImageSmall(), localImages);
        row.title.setText(song.getTitle());
        row.artist.setText(song.getArtist());
        row.title.setTextColor(ContextCompat.getColor(context, isPlaying(song) ? R.color.colorAccent : R.color.black));
    }

    /** Whether song is the one at the play position of the play queue. */
    private static boolean isPlaying(Song song) {
        int position = AppState.playPosition;
        if (position < 0 || position >= AppState.songList.size()) return false;
        Song playing = AppState.songList.get(position);
        return playing != null && Objects.equals(playing.getId(), song.getId());
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class SongRow extends RecyclerView.ViewHolder {
        final ImageView cover, setAs;
        final TextView title, artist;

        SongRow(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_row_song);
            setAs = view.findViewById(R.id.iv_row_song_set_as);
            title = view.findViewById(R.id.tv_row_song_title);
            artist = view.findViewById(R.id.tv_row_song_artist);
        }
    }
}
