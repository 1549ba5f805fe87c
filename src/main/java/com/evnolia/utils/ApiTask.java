package com.evnolia.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

import okhttp3.Request;

/**
 * A server call off the main thread. Its result, handed to onPostExecute, is "1" when the server
 * answered and "0" when it did not; code and message are the reply's result code ("1", "-1"
 * unauthorised, "-2" show the message) and message.
 */
public abstract class ApiTask extends AsyncTask<String, String, String> {

    private final Request request;
    private final Runnable start;
    protected String code = "", message = "";

    /** start runs on the main thread before the call: the listener's onStart. */
    protected ApiTask(Request request, Runnable start) {
        this.request = request;
        this.start = start;
    }

    @Override
    protected void onPreExecute() {
        start.run();
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject reply = ApiHelper.post(request);
        if (reply == null) {
            return "0";
        }
        code = reply.optString("status");
        message = reply.optString("message");
        read(reply);
        return "1";
    }

    /** Takes the lists or values out of a reply, off the main thread. */
    protected abstract void read(JSONObject reply);
}
