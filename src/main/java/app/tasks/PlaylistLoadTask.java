/*
 * Fetches a playlist's songs: ListTask gets ApiHelper.toSong to convert reply items, plus the
 * callback's onStart and onEnd hooks.
 */
package app.tasks;

import app.listeners.PlaylistLoadListener;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class PlaylistLoadTask extends ListTask<Song> {

    public PlaylistLoadTask(PlaylistLoadListener listener, Request request) {
        super(request, ApiHelper::toSong, listener::onStart, listener::onEnd);
    }
}
