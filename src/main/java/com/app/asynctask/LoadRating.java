/*
 * Fetches the user's stored rating for a song. read picks user_rating from the first reply item,
 * and onPostExecute passes it with status, code and message to RatingListener.onEnd.
 */
package com.app.asynctask;

import com.app.interfaces.RatingListener;
import com.evnolia.utils.ApiTask;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Request;

/** The user's earlier rating of a song (0 when none), from the song's single_song reply. */
public class LoadRating extends ApiTask {

    private final RatingListener listener;
    private int rating;

    public LoadRating(RatingListener listener, Request request) {
        super(request, listener::onStart);
        this.listener = listener;
    }

    @Override
    protected void read(JSONObject reply) {
        JSONArray items = reply.optJSONArray("items");
        if (items != null && items.length() > 0) {
            // rating keeps its default 0 when items is missing or empty, and optInt also yields 0
            // when user_rating is absent.
            rating = items.optJSONObject(0).optInt("user_rating");
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onEnd(status, code, message, rating);
    }
}
