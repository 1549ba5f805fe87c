package com.evnolia.ringtone22;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.item.BufferEvent;
import com.app.item.PlayStateEvent;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import app.models.Song;

import java.util.Random;

/**
 * Plays the queue AppState.songList at AppState.playPosition, driven by the "action.ACTION_*"
 * Intents. Its state reaches the screens as sticky events: the playing Song, BufferEvent
 * ("buffer" = loading, "play" = playing) and PlayStateEvent.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_NEXT = "action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    public static final String ACTION_SEEKTO = "action.ACTION_SEEKTO";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /** Null until the service created it, and again after ACTION_STOP. */
    public static ExoPlayer exoPlayer;
    private static PlayerService instance;

    private final Random random = new Random();

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_BUFFERING) {
                post(new BufferEvent("buffer", true));
            } else if (state == Player.STATE_READY) {
                // The panel shows the pause icon when loading ends, so the play state follows.
                post(new BufferEvent("buffer", false));
                postPlayState();
            } else if (state == Player.STATE_ENDED) {
                onSongEnded();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            postPlayState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            postPlayState();
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            post(new BufferEvent("buffer", false));
            postPlayState();
        }
    };

    public static PlayerService getInstance() {
        return instance;
    }

    /**
     * Whether playback is wanted: a song is loaded or playing and not paused. It is true from the
     * moment ACTION_PLAY starts loading, so the panel's cover starts turning with the song.
     */
    public static Boolean isPlaying() {
        if (exoPlayer == null) {
            return false;
        }
        int state = exoPlayer.getPlaybackState();
        return exoPlayer.getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
    }

    /** The length of what plays in ms, 0 while unknown. */
    public long getPlayMode() {
        if (exoPlayer == null) {
            return 0;
        }
        long duration = exoPlayer.getDuration();
        return duration == C.TIME_UNSET || duration < 0 ? 0 : duration;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createPlayer();
    }

    private void createPlayer() {
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(playerListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        if (exoPlayer == null && !ACTION_STOP.equals(action)) {
            createPlayer();
        }
        switch (action) {
            case ACTION_PLAY:
                playSong();
                break;
            case ACTION_TOGGLE:
                toggle();
                break;
            case ACTION_NEXT:
            case ACTION_PREVIOUS:
                int position = nextPosition(ACTION_NEXT.equals(action));
                if (position >= 0) {
                    AppState.playPosition = position;
                    playSong();
                }
                break;
            case ACTION_SEEKTO:
                exoPlayer.seekTo(intent.getLongExtra("seekto", 0));
                break;
            case ACTION_STOP:
                stop();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * The position ACTION_NEXT (forward) or ACTION_PREVIOUS plays: with shuffle a random other
     * position (any one when the queue has one song), otherwise the next or previous one, wrapping
     * around at both ends. -1 when the queue is empty.
     */
    public int nextPosition(boolean forward) {
        int size = AppState.songList.size();
        int current = AppState.playPosition;
        if (size == 0) {
            return -1;
        }
        if (AppState.isShuffle) {
            if (size == 1) {
                return 0;
            }
            int position = random.nextInt(size - 1);
            return position >= current ? position + 1 : position;
        }
        if (forward) {
            return current >= 0 && current + 1 < size ? current + 1 : 0;
        }
        return current - 1 >= 0 && current - 1 < size ? current - 1 : size - 1;
    }

    /** Loads and plays the song at AppState.playPosition; an empty queue or a bad position does nothing. */
    private void playSong() {
        int position = AppState.playPosition;
        if (position < 0 || position >= AppState.songList.size() || AppState.songList.get(position) == null) {
            return;
        }
        Song song = AppState.songList.get(position);
        // Offline, a downloaded song plays its file; a device song's url is its content uri or path.
        String source = !AppState.isOnline && song.getFilePath() != null ? song.getFilePath() : song.getUrl();
        if (source == null || source.isEmpty()) {
            return;
        }
        AppState.isPlayed = true;
        AppState.isDownloaded = "download".equals(AppState.currentListKey);

        exoPlayer.setMediaItem(MediaItem.fromUri(source));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);

        DatabaseHelper database = new DatabaseHelper(this);
        database.addRecentSong(song, AppState.isOnline);
        database.close();

        post(new BufferEvent("buffer", true));
        post(song);
        post(new PlayStateEvent());
    }

    /**
     * Pauses or resumes. With nothing loaded (first play, after an error or the end) it plays the
     * song at playPosition. The playing Song is posted again because the panel's cover follows
     * isPlaying() only when a Song arrives.
     */
    private void toggle() {
        int state = exoPlayer.getPlaybackState();
        if (exoPlayer.getMediaItemCount() == 0 || state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            playSong();
            return;
        }
        exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        int position = AppState.playPosition;
        if (position >= 0 && position < AppState.songList.size() && AppState.songList.get(position) != null) {
            post(AppState.songList.get(position));
        }
    }

    /** A song that ended by itself: repeat plays it again, otherwise the next one plays. */
    private void onSongEnded() {
        if (!AppState.isRepeat) {
            int position = nextPosition(true);
            if (position < 0) {
                postPlayState();
                return;
            }
            AppState.playPosition = position;
        }
        playSong();
    }

    private void stop() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(playerListener);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        post(new BufferEvent("buffer", false));
        postPlayState();
        stopSelf();
    }

    private void postPlayState() {
        post(new BufferEvent("play", isPlaying()));
        post(new PlayStateEvent());
    }

    private static void post(Object event) {
        AppEventHub.getBus().postSticky(event);
    }

    @Override
    public void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(playerListener);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
