/*
 * Loads all four home sections with one request. read fills the banner, album, artist and song
 * lists from the reply arrays of the same names. onPostExecute then hands all of them at once to
 * the listener, with status and code folded into one value.
 */
package app.tasks;

import app.listeners.HomeDataListener;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

/** The home screen's sections. Its status is the server's result code, or "0" when it did not answer. */
public class HomeDataTask extends ApiTask {

    private final HomeDataListener listener;
    /**
     * Each list starts empty, so the listener gets empty lists rather than null when read never
     * ran.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public HomeDataTask(HomeDataListener listener, Request request) {
        super(request, listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
        banners = ApiHelper.list(reply.optJSONArray("banners"), ApiHelper::toBanner);
        albums = ApiHelper.list(reply.optJSONArray("albums"), ApiHelper::toAlbum);
        artists = ApiHelper.list(reply.optJSONArray("artists"), ApiHelper::toArtist);
        songs = ApiHelper.list(reply.optJSONArray("songs"), ApiHelper::toSong);
    }

    @Override
    protected void onPostExecute(String status) {
        // When the reply arrived ("1"), the server's code is passed on, otherwise the failing
        // status itself is. Example: status "1" with code "-2" gives "-2"; status "0" gives "0".
        listener.onDataLoaded(status.equals("1") ? code : status, message, banners, albums, artists, songs);
    }
}
