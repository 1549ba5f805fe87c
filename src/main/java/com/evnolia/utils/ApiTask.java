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
    protected String code = "", message = "";

    protected ApiTask(Request request) {
        this.request = request;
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
