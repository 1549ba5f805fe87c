/*
 * Fetches albums for the request: ListTask gets ApiHelper.toAlbum to convert reply items, plus the
 * callback's onStart and onEnd hooks.
 */
package app.tasks;

import app.listeners.AlbumSearchCallback;
import app.models.Album;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class AlbumSearchTask extends ListTask<Album> {

    public AlbumSearchTask(AlbumSearchCallback listener, Request request) {
        super(request, ApiHelper::toAlbum, listener::onStart, listener::onEnd);
    }
}
