package com.evnolia.ringtone22;

import com.evnolia.utils.AppState;

/**
 * The suggestion form sent as a report about the song at AppState.playPosition of the queue.
 */
public class ReportActivity extends SuggestionActivity {

    @Override
    protected String method() {
        return "report";
    }

    /** The playing song's id; "" when the queue has no song there (the server then refuses it). */
    @Override
    protected String itemId() {
        int position = AppState.playPosition;
        if (position < 0 || position >= AppState.songList.size() || AppState.songList.get(position) == null) {
            return "";
        }
        return AppState.songList.get(position).getId();
    }

    @Override
    protected int titleRes() {
        return R.string.account_report;
    }
}
