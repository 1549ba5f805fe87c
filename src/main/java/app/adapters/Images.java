package app.adapters;

import android.net.Uri;
import android.widget.ImageView;

import com.evnolia.ringtone22.R;
import com.squareup.picasso.Picasso;

/** Loads the adapters' pictures with Picasso. */
final class Images {

    private Images() {
    }

    /**
     * Loads path into view, with the song placeholder while it loads. local: path is a uri on the
     * device (content:// or file://). A missing path ("", or "null" as the device artists carry)
     * shows the placeholder; Picasso refuses an empty path.
     */
    static void load(ImageView view, String path, boolean local) {
        if (path == null || path.trim().isEmpty() || path.equals("null")) {
            Picasso.get().load((String) null).placeholder(R.drawable.placeholder_song).into(view);
        } else if (local) {
            Picasso.get().load(Uri.parse(path)).placeholder(R.drawable.placeholder_song).into(view);
        } else {
            Picasso.get().load(path).placeholder(R.drawable.placeholder_song).into(view);
        }
    }
}
