/*
 * Fetches artists for the request: ListTask gets ApiHelper.toArtist to convert reply items, plus
 * the callback's onStart and onEnd hooks.
 */
package app.tasks;

import app.listeners.ArtistListCallback;
import app.models.Artist;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class ArtistListTask extends ListTask<Artist> {

    public ArtistListTask(ArtistListCallback listener, Request request) {
        super(request, ApiHelper::toArtist, listener::onStart, listener::onEnd);
    }
}
