package com.app.asynctask;

import com.app.interfaces.SongListener;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Request;

public class LoadSingleSong extends ApiTask {

    private final SongListener listener;
    private ArrayList<Song> items = new ArrayList<>();

    public LoadSingleSong(SongListener listener, Request request) {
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
