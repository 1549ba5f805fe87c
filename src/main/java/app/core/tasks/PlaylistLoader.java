package app.core.tasks;

import app.core.interfaces.PlaylistCallback;
import app.models.Playlist2;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class PlaylistLoader extends ApiTask {

    private final PlaylistCallback listener;
    private ArrayList<Playlist2> items = new ArrayList<>();

    public PlaylistLoader(PlaylistCallback listener, Request request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), ApiHelper::toPlaylist);
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, items);
    }
}
