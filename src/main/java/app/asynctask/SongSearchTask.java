/*
 * Runs a request through ApiTask and parses the reply into three lists, each built by
 * ApiHelper.list with its converter. The lists start empty, so onEnd receives empty lists if read
 * never runs.
 */
package app.asynctask;

import app.interfaces.SongSearchCallback;
import app.models.Album;
import app.models.Artist;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

/** Songs, artists and albums found at once. Its status is the server's result code, or "0" when it did not answer. */
public class SongSearchTask extends ApiTask {

    private final SongSearchCallback listener;
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();

    public SongSearchTask(SongSearchCallback listener, Request request) {
        // The callback's onStart is handed to ApiTask as a method reference.
        super(request, listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
        // Each list is replaced, not appended to, so one reply gives the whole result.
        songs = ApiHelper.list(reply.optJSONArray("songs"), ApiHelper::toSong);
        artists = ApiHelper.list(reply.optJSONArray("artists"), ApiHelper::toArtist);
        albums = ApiHelper.list(reply.optJSONArray("albums"), ApiHelper::toAlbum);
    }

    @Override
    protected void onPostExecute(String status) {
        // A status of "1" is replaced by the inherited code; any other status is passed on
        // unchanged.
        listener.onEnd(status.equals("1") ? code : status, songs, artists, albums);
    }
}
