/*
 * Posts a rating and reports the server's "rate" figure through RatingListener.onEnd, the same
 * hook LoadRating uses.
 */
package com.app.asynctask;

import com.app.interfaces.RatingListener;
import com.evnolia.utils.ApiTask;

import org.json.JSONObject;

import okhttp3.Request;

/** Sends the user's rating; hands back the song's new average. */
public class SubmitRating extends ApiTask {

    private final RatingListener listener;
    private int average;

    public SubmitRating(RatingListener listener, Request request) {
        super(request, listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
        // optInt gives 0 when "rate" is missing or not a number, so onEnd then reports 0.
        average = reply.optInt("rate");
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, average);
    }
}
