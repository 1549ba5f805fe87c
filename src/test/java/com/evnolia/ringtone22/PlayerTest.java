/*
 * Drives PlayerService through start intents under Robolectric, with the queue kept in the static
 * AppState.songList and AppState.playPosition. Each test fills the queue, then sends action
 * strings. The service is created on the first send and reused after that, so every later command
 * reaches the same instance. Results are read from the static PlayerService.exoPlayer, the sticky
 * events on AppEventHub's bus and DatabaseHelper's recent songs.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.item.BufferEvent;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;

import app.models.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


public class PlayerTest extends AppTest {

    private ServiceController<PlayerService> service;

    /**
     * Builds a Song whose audio and image URLs point at server(), so song "2" plays server() +
     * "audio/2.wav"; the other fields are the same for every id.
     */
    static Song song(String id) {
        return new Song(id, "Song " + id, "Artist " + id, "About " + id, server() + "audio/" + id + ".wav",
                server() + "image/song" + id + ".png", server() + "image/song" + id + ".png", "3", "2", "0", false);
    }

    /**
     * Appends to the shared AppState.songList, and playPosition is an index into it, so queue(1,
     * "1", "2") selects song "2".
     */
    private void queue(int playPosition, String... ids) {
        for (String id : ids) AppState.songList.add(song(id));
        AppState.playPosition = playPosition;
    }

    private void send(String action) {
        // startCommand(0, 1) passes flags 0 and start id 1.
        if (service == null) service = Robolectric.buildService(PlayerService.class).create();
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction(action)).startCommand(0, 1);
    }

    private static String playingUri() {
        return PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playLoadsTheQueuedSongTellsTheScreensAndRecordsIt() {
        queue(1, "1", "2");
        send("action.ACTION_PLAY");
        assertEquals(server() + "audio/2.wav", playingUri());
        assertTrue(AppState.isPlayed);
        assertSame(AppState.songList.get(1), AppEventHub.getBus().getStickyEvent(Song.class));
        assertEquals("2", new DatabaseHelper(RuntimeEnvironment.getApplication()).loadRecentSongs(true, "15").get(0).getId());
        playUntil(() -> PlayerService.exoPlayer.isPlaying());
        BufferEvent state = AppEventHub.getBus().getStickyEvent(BufferEvent.class);
        assertEquals("play", state.type);
        assertTrue(state.value);
        assertEquals(1000, PlayerService.getInstance().getPlayMode(), 50);
    }

    @Test
    public void toggleSeekAndStop() {
        queue(0, "1");
        send("action.ACTION_PLAY");
        playUntil(() -> PlayerService.exoPlayer.isPlaying());
        send("action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        send("action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
                .setAction("action.ACTION_SEEKTO").putExtra("seekto", 700L)).startCommand(0, 2);
        // The seek targets 700 ms, and the check allows 60 ms either way because playback keeps
        // advancing.
        assertEquals(700, PlayerService.exoPlayer.getCurrentPosition(), 60);
        send("action.ACTION_STOP");
        assertNull(PlayerService.exoPlayer);
        assertFalse(PlayerService.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAroundTheEndsUnlessShuffled() {
        // Three songs, starting at the last index 2: next wraps to 0, and previous from 0 wraps
        // back to 2.
        queue(2, "1", "2", "3");
        send("action.ACTION_NEXT");
        assertEquals(0, AppState.playPosition);
        assertEquals(server() + "audio/1.wav", playingUri());
        send("action.ACTION_PREVIOUS");
        assertEquals(2, AppState.playPosition);
        // With shuffle on, each of ten next or previous commands must land on an index other than
        // the one before.
        AppState.isShuffle = true;
        for (int i = 0; i < 10; i++) {
            int before = AppState.playPosition;
            send(i % 2 == 0 ? "action.ACTION_NEXT" : "action.ACTION_PREVIOUS");
            assertNotEquals(before, AppState.playPosition);
        }
    }

    @Test
    public void anEndedSongPlaysTheNextOneOrItselfOnRepeat() {
        queue(0, "1", "2");
        send("action.ACTION_PLAY");
        // No command moves the queue here: the index becomes 1 only when song "1" ends and the
        // next one starts.
        playUntil(() -> AppState.playPosition == 1);
        AppState.isRepeat = true;
        // With repeat on, playback first passes 500 ms into song "2" and then drops below 300 ms,
        // which means it restarted. The index stays 1 and the URI stays audio/2.wav instead of
        // wrapping to song "1".
        playUntil(() -> PlayerService.exoPlayer.getCurrentPosition() > 500);
        playUntil(() -> PlayerService.exoPlayer.getCurrentPosition() < 300);
        assertEquals(1, AppState.playPosition);
        assertEquals(server() + "audio/2.wav", playingUri());
    }
}
