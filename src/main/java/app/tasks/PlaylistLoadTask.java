package app.tasks;

import app.listeners.PlaylistLoadListener;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class PlaylistLoadTask extends ApiTask {

    private final PlaylistLoadListener listener;
    private ArrayList<Song> items = new ArrayList<>();

    public PlaylistLoadTask(PlaylistLoadListener listener, Request request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), ApiHelper::toSong);
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, items);
    }
}
