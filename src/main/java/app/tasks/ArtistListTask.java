package app.tasks;

import app.listeners.ArtistListCallback;
import app.models.Artist;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class ArtistListTask extends ApiTask {

    private final ArtistListCallback listener;
    private ArrayList<Artist> items = new ArrayList<>();

    public ArtistListTask(ArtistListCallback listener, Request request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), ApiHelper::toArtist);
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, items);
    }
}
