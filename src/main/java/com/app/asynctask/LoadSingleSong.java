/*
 * Loads song data as a ListTask: ApiHelper.toSong converts reply items, and SongListener's onStart
 * and onEnd receive progress and the list.
 */
package com.app.asynctask;

import com.app.interfaces.SongListener;
import app.models.Song;

import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.ListTask;

import okhttp3.Request;

public class LoadSingleSong extends ListTask<Song> {

    public LoadSingleSong(SongListener listener, Request request) {
        super(request, ApiHelper::toSong, listener::onStart, listener::onEnd);
    }
}
