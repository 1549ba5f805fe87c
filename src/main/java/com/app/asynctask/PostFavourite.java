package com.app.asynctask;

import com.app.interfaces.SuccessListener;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import okhttp3.Request;

/** Toggles a favourite: code "1" when the song is now a favourite, "0" when it no longer is. */
public class PostFavourite extends ApiTask {

    private final SuccessListener listener;

    public PostFavourite(SuccessListener listener, Request request) {
        super(request, listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message);
    }
}
