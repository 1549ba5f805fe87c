/*
 * Runs an ApiTask whose reply lists its items under "items". read turns each JSON object of that
 * array into a T with the given function. onPostExecute then hands the status, the inherited code
 * and message, and those items to the End listener.
 */
package com.evnolia.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

import okhttp3.Request;

/** A call whose reply lists items under "items"; hands them to the listener's onEnd. */
public class ListTask<T> extends ApiTask {

    public interface End<T> {
        void onEnd(String status, String code, String message, ArrayList<T> items);
    }

    private final Function<JSONObject, T> item;
    private final End<T> end;
    /**
     * Starts as an empty list, so the listener gets an empty list rather than null when read is
     * not called.
     */
    private ArrayList<T> items = new ArrayList<>();

    public ListTask(Request request, Function<JSONObject, T> item, Runnable start, End<T> end) {
        super(request, start);
        this.item = item;
        this.end = end;
    }

    @Override
    protected void read(JSONObject reply) {
        items = ApiHelper.list(reply.optJSONArray("items"), item);
    }

    @Override
    protected void onPostExecute(String status) {
        end.onEnd(status, code, message, items);
    }
}
