package app.tasks;

import app.listeners.AlbumSearchCallback;
import app.models.Album;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class AlbumSearchTask extends ApiTask {

    private final AlbumSearchCallback listener;
    private ArrayList<Album> items = new ArrayList<>();

    public AlbumSearchTask(AlbumSearchCallback listener, Request request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), ApiHelper::toAlbum);
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, items);
    }
}
