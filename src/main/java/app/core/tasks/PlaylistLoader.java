/*
 * Loads Playlist2 items through ListTask, converting each with ApiHelper.toPlaylist and passing
 * the callback's onStart and onEnd on.
 */
package app.core.tasks;

import app.core.interfaces.PlaylistCallback;
import app.models.Playlist2;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class PlaylistLoader extends ListTask<Playlist2> {

    public PlaylistLoader(PlaylistCallback listener, Request request) {
        super(request, ApiHelper::toPlaylist, listener::onStart, listener::onEnd);
    }
}
