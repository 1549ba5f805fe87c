/*
 * Drives the player panel of the launched MainActivity through AppState, the sticky event bus and
 * view clicks. play() fills the queue, launches the activity, waits for the home fragment and
 * posts the current song as a sticky event so both panel headers bind to it. Tests then read text,
 * drawable resource ids and the actions of started service intents. Some tests start the real
 * PlayerService or sign in, so favourite and rating clicks get server replies. The ringtone test
 * walks the permission explanation, the write-settings screen and a download before the default
 * ringtone changes.
 */
package com.evnolia.ringtone22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.app.item.BufferEvent;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;

import app.models.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The player panel of BaseActivity, on the launched MainActivity. */
public class PanelTest extends AppTest {

    /**
     * Set by play() or directly by a test, and read by every helper below, so a test must launch
     * before using them.
     */
    private MainActivity activity;

    /** Launches with the queue holding these songs, the one at playPosition posted as playing. */
    private Song play(int playPosition, Song... songs) {
        // Songs are appended to the shared queue before launch, so the panel sees them when it
        // first binds.
        for (Song song : songs) AppState.songList.add(song);
        AppState.playPosition = playPosition;
        activity = launch(MainActivity.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home)) != null);
        // Posting sticky means the activity receives the song even though it is already registered
        // by this point.
        AppEventHub.getBus().postSticky(songs[playPosition]);
        // The condition is already true, so the call serves only as a wait before the views are
        // read.
        waitFor(() -> true);
        return songs[playPosition];
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int drawn(int id) {
        // Returns the resource id the ImageView's drawable was created from, so icon state can be
        // compared with R ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String nextServiceAction() {
        // Each call takes the next recorded service start, so successive button checks read their
        // own intents in order.
        return shadowOf(activity).getNextStartedService().getAction();
    }

    @Test
    public void bothHeadersFollowThePlayingSong() {
        // Song 5 is at index 1 of two, so the counter reads "2/2", position plus one over queue
        // size.
        Song playing = play(1, PlayerTest.song("4"), PlayerTest.song("5"));
        assertEquals("Song 5", text(R.id.tv_min_title));
        assertEquals("Artist 5", text(R.id.tv_max_artist));
        assertEquals("Song 5", text(R.id.tv_music_title));
        assertEquals("2/2", text(R.id.tv_music_song_count));
        assertEquals(3, ((RatingBar) activity.findViewById(R.id.rb_music)).getRating(), 0);
        assertEquals(R.mipmap.ic_fav, drawn(R.id.iv_max_fav));
        ViewPager pager = activity.findViewById(R.id.viewPager_song);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        playing.setIsFavourite(true);
        AppEventHub.getBus().postSticky(playing);
        // Reposting the same song with the favourite flag set must swap the large header's icon to
        // the hover one.
        waitFor(() -> drawn(R.id.iv_max_fav) == R.mipmap.ic_fav_hover);
    }

    @Test
    public void buttonsSendTheirActionsAndShuffleAndRepeatShowTheirState() {
        play(0, PlayerTest.song("4"), PlayerTest.song("5"));
        // With isPlayed false the play button sends ACTION_PLAY; once isPlayed is true the mini
        // play button sends ACTION_TOGGLE.
        activity.findViewById(R.id.iv_music_play).performClick();
        assertEquals("action.ACTION_PLAY", nextServiceAction());
        AppState.isPlayed = true;
        activity.findViewById(R.id.iv_min_play).performClick();
        assertEquals("action.ACTION_TOGGLE", nextServiceAction());
        activity.findViewById(R.id.iv_music_next).performClick();
        assertEquals("action.ACTION_NEXT", nextServiceAction());
        activity.findViewById(R.id.iv_min_previous).performClick();
        assertEquals("action.ACTION_PREVIOUS", nextServiceAction());
        activity.findViewById(R.id.iv_music_shuffle).performClick();
        assertTrue(AppState.isShuffle);
        activity.findViewById(R.id.iv_music_repeat).performClick();
        assertTrue(AppState.isRepeat);
        assertEquals(R.mipmap.ic_repeat_hover, drawn(R.id.iv_music_repeat));
        // A second repeat click turns repeat off again and restores the plain icon.
        activity.findViewById(R.id.iv_music_repeat).performClick();
        assertEquals(R.mipmap.ic_repeat, drawn(R.id.iv_music_repeat));
    }

    @Test
    public void playingMovesTheTimesAndTheCoverAndTheSeekBarSeeks() {
        play(0, PlayerTest.song("1"));
        activity.findViewById(R.id.iv_music_play).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        // The service is built from the very intent the play click started, so it plays the queued
        // song.
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        playUntil(() -> PlayerService.exoPlayer.getCurrentPosition() > 300);
        // updateProgress is called directly so the times and seek bar read the player's current
        // position.
        activity.updateProgress();
        assertEquals("00:01", text(R.id.tv_music_total_time));
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar_music)).getProgress() > 20);
        View cover = activity.songPager.findViewWithTag("myview0").findViewById(R.id.image);
        assertNotNull(cover.getAnimation());
        SeekBar seekBar = activity.findViewById(R.id.seekbar_music);
        // 50 on the seek bar must seek to about 500 ms, within 10, of the tone loaded above.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Intent seek = shadowOf(activity).getNextStartedService();
        assertEquals("action.ACTION_SEEKTO", seek.getAction());
        assertEquals(500, seek.getLongExtra("seekto", 0), 10);
    }

    @Test
    public void bufferingSwapsThePlayButtonForTheLoadingState() {
        play(0, PlayerTest.song("4"));
        // A buffer event with true shows the loading view, hides the play button and disables
        // next.
        AppEventHub.getBus().postSticky(new BufferEvent("buffer", true));
        waitFor(() -> activity.findViewById(R.id.rl_music_loading).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_music_play).getVisibility());
        assertFalse(activity.findViewById(R.id.iv_music_next).isEnabled());
        // Ending buffering re-enables next and shows the pause icon. A "play" event with false
        // then shows the play icon and the grey mini play icon.
        AppEventHub.getBus().postSticky(new BufferEvent("buffer", false));
        waitFor(() -> activity.findViewById(R.id.iv_music_next).isEnabled());
        assertEquals(R.drawable.pause, drawn(R.id.iv_music_play));
        AppEventHub.getBus().postSticky(new BufferEvent("play", false));
        waitFor(() -> drawn(R.id.iv_music_play) == R.drawable.play);
        assertEquals(R.mipmap.ic_play_grey, drawn(R.id.iv_min_play));
    }

    @Test
    public void theFavouriteFollowsEachOfTheServersReplies() {
        signIn();
        Song song = play(0, PlayerTest.song("4"));
        activity.findViewById(R.id.iv_max_fav).performClick();
        // Each tap sends a request, and the icon is checked only after the song's flag has
        // followed the reply.
        waitFor(song::getIsFavourite);
        assertEquals(R.mipmap.ic_fav_hover, drawn(R.id.iv_max_fav));
        activity.findViewById(R.id.iv_max_fav).performClick();
        waitFor(() -> !song.getIsFavourite());
        assertEquals(R.mipmap.ic_fav, drawn(R.id.iv_max_fav));
        // With the user swapped for id 99 the tap leads to a dialog, and the favourite stays off.
        AppState.user = new app.models.User("99", "", "", "");
        activity.findViewById(R.id.iv_max_fav).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(song.getIsFavourite());
    }

    private void rate(float stars) {
        activity.findViewById(R.id.iv_music_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.rb_add);
        // The dialog's bar is filled in after it opens, so the stars are set only once it shows a
        // rating.
        waitFor(() -> bar.getRating() > 0);
        bar.setRating(stars);
        ((Button) dialog.findViewById(R.id.button_submit_rating)).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void aRatingUpdatesTheAverageTheCountAndTheUsersRating() {
        signIn();
        Song song = play(0, PlayerTest.song("4"));
        // With an empty count the first rating gives an average and user rating of 4 and a count
        // of 1.
        song.setTotalRate("");
        rate(4);
        assertEquals("4", song.getAverageRating());
        assertEquals("1", song.getTotalRate());
        assertEquals("4", song.getUserRating());
        assertEquals(4, ((RatingBar) activity.findViewById(R.id.rb_music)).getRating(), 0);
        // The count is set to 4 before rating 2, and the song then reports an average of 2 and a
        // count of 5.
        song.setTotalRate("4");
        rate(2);
        assertEquals("2", song.getAverageRating());
        assertEquals("5", song.getTotalRate());
    }

    @Test
    public void signedOutARatingAsksToSignIn() {
        play(0, PlayerTest.song("4"));
        activity.findViewById(R.id.iv_music_rate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        waitFor(() -> ((RatingBar) rating.findViewById(R.id.rb_add)).getRating() > 0);
        ((Button) rating.findViewById(R.id.button_submit_rating)).performClick();
        // Signed out, submitting leaves the rating dialog open and opens another dialog on top.
        assertTrue(rating.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != rating);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }

    @Test
    public void shareDescriptionAndVolume() {
        play(0, PlayerTest.song("4"));
        activity.findViewById(R.id.iv_music_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser's EXTRA_INTENT, and its text carries the
        // song title.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Song 4"));
        // showDescription is called directly, and its dialog is read through the activity's
        // descDialog field.
        activity.showDescription();
        assertEquals("Song 4", ((TextView) activity.descDialog.findViewById(R.id.tv_desc_title)).getText().toString());
        activity.findViewById(R.id.iv_music_volume).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void setAsRingtoneDownloadsTheToneThenSetsIt() {
        play(0, PlayerTest.song("6"));
        Runnable setAsRingtone = () -> {
            activity.findViewById(R.id.iv_max_set_as).performClick();
            // Each run opens the set-as dialog and taps its lay1 option, so the same steps are
            // repeated after each permission grant.
            ShadowDialog.getLatestDialog().findViewById(R.id.lay1).performClick();
        };
        setAsRingtone.run();
        // Without the storage and contacts permissions the explanation comes first; its button asks for them.
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] storageAndContacts = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        assertEquals(List.of(storageAndContacts), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storageAndContacts);
        // Only when WRITE_SETTINGS is not yet allowed does a run open the system write-settings
        // screen, after which that permission is granted too.
        if (!Settings.System.canWrite(activity)) {
            setAsRingtone.run();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        }
        setAsRingtone.run();
        // The tone is expected under the app-named folder in the app's external downloads
        // directory, named after song id 6.
        File tone = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), activity.getString(R.string.app_name) + "/6.wav");
        // Waits until the default ringtone points at the downloaded file, and its size above 1000
        // bytes shows the download wrote real content.
        waitFor(() -> Uri.fromFile(tone).equals(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
        assertTrue(tone.length() > 1000);
    }

    @Test
    public void aPushedSongIsLoadedAndPlayed() {
        // With a pushed song id the launch loads that one song into the queue and resets
        // pushSongId to "0".
        AppState.pushSongId = "5";
        activity = launch(MainActivity.class);
        waitFor(() -> AppState.songList.size() == 1);
        assertEquals("Silver Stream", AppState.songList.get(0).getTitle());
        assertEquals("0", AppState.pushSongId);
        Intent play;
        // Skips other service starts until an ACTION_PLAY intent appears. Running out of starts
        // leaves null, which fails the assertion.
        do {
            play = shadowOf(activity).getNextStartedService();
        } while (play != null && !"action.ACTION_PLAY".equals(play.getAction()));
        assertNotNull(play);
    }
}
