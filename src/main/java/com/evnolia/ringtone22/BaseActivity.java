/*
 * Runs the music player screen: a drawer and toolbar shell with a sliding panel that shows a small
 * header when collapsed and the full player when expanded, plus a ViewPager of song covers and the
 * player controls. Playback commands go to PlayerService as intents carrying action strings, and
 * the screen learns of song, buffering and pager changes through sticky EventBus events it
 * receives between onStart and onStop. The song list, play position, online mode and the repeat
 * and shuffle flags live in static AppState fields that this screen and the service both read and
 * write. The screen also rates, favourites and shares songs, shows a volume popup, and sets a
 * track as ringtone, alarm, notification or contact tone after downloading it with Fetch.
 */
package com.evnolia.ringtone22;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.asynctask.LoadRating;
import com.app.asynctask.LoadSingleSong;
import com.app.asynctask.PostFavourite;
import com.app.asynctask.SubmitRating;
import com.app.interfaces.RatingListener;
import com.app.interfaces.SetRingtoneListener;
import com.app.interfaces.SongListener;
import com.app.interfaces.SuccessListener;
import com.app.item.BufferEvent;
import com.app.item.PagerChangedEvent;
import app.models.Song;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.evnolia.utils.ApiHelper;
import com.evnolia.utils.AppEventHub;
import com.evnolia.utils.AppState;
import com.evnolia.utils.DatabaseHelper;
import com.evnolia.utils.PausableRotateAnimation;
import com.evnolia.utils.StartupHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that a single onClick dispatches every player button by its
 * view id. It also implements SetRingtoneListener, whose setRingtone entry point is reached from
 * the "set as" dialog.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, SetRingtoneListener {
    //ad
    com.google.android.gms.ads.AdView adView;
    /**
     * Set to true only by the banner's onAdLoaded callback and to false on a load failure.
     * onUserInteraction and idleRunnable act only when this is true and adView is non-null.
     */
    Boolean adLoaded = false;
    ImageView setAsButton;
    Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ApiHelper helper;
    DatabaseHelper songLoader;
    public ViewPager songPager;
    LinearLayout maxHeader;
    RelativeLayout minHeader;
    ImageView shareButton, downloadButton, rateButton,
            volumeButton, addToPlaylistButton, shuffleButton,
            repeatButton, playButton, nextButton, previousButton,
            minPlayButton,minNextButton,minPreviousButton,
            likeButton,optionButton,favIcon;
    RoundedImageView currentImage,minSongImage,maxSongImage;
    /**
     * Rebuilt by createRotateAnimation, attached to the cover of the playing song by setRotating,
     * and then paused or resumed there without being rebuilt.
     */
    PausableRotateAnimation rotateAnimation;
    View likeBgView;
    RatingBar ratingBar;
    SeekBar musicSeekBar, minSeekBar;
    TextView timeText, totalTimeText, songCount,minTitle,minArtist,maxTitle,maxArtist,
            musicTitle,musicArtist;
    /**
     * True once the spin has been started on the current cover. playNext, playPrevious, the pager
     * play icon and creation of page 0 reset it to false, so the next setRotating(true) builds a
     * new animation on the new cover instead of resuming the old one.
     */
    Boolean rotating = false;
    RelativeLayout loadingLayout;
    /**
     * A Fetch instance obtained afresh each time downloadAndSetRingtone runs, built from a
     * configuration that allows three concurrent downloads.
     */
    private Fetch downloadManager;

    /**
     * Created once in onCreate. It is re-attached to songPager whenever the list key it recorded
     * differs from AppState.currentListKey.
     */
    SongPagerAdapter pagerAdapter;

    SlidingUpPanelLayout slidingPanel;
    ImageView backgroundImage;

    String deviceId;
    Dialog ratingDialog;
    View rateView,playlistView,downloadView;
    /**
     * Set to false when the slide offset reaches 0 and to true when the panel reaches its full
     * offset.
     */
    Boolean panelExpanded=false;
    LinearLayout adContainer;
    /**
     * The file Uri of the tone last prepared by downloadAndSetRingtone. setContactRingtone reads
     * it after the contact picker returns, and both branches assign it before the picker is
     * launched.
     */
    private Uri ringtoneUri;
    /** The last dialog the player opened; Back closes it first. */
    Dialog openDialog;
    StartupHelper startupHelper = new StartupHelper(this);

    /**
     * Wraps the context in a light or dark popup style chosen by helper.isDarkMode(), so the
     * overflow menu matches the theme, and anchors the menu to optionButton.
     */
    private void showPopupMenu() {
        Context wrapper;
        if(helper.isDarkMode())
        {
            wrapper = new ContextThemeWrapper(this, R.style.PopupMenuDark);
        }
        else {
            wrapper = new ContextThemeWrapper(this, R.style.PopupMenuLight);
        }
        PopupMenu popup = new PopupMenu(wrapper, optionButton);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_base_option, popup.getMenu());
        // The report entry appears only while an online list is playing, so local playback never
        // opens ReportActivity.
        if(!AppState.isOnline)
        {
            popup.getMenu().findItem(R.id.popup_base_report).setVisible(false);
        }
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The description entry needs at least one song, because showDescription indexes
                // songList at playPosition. Both entries return true, so the click is always
                // consumed.
                switch (item.getItemId()) {
                    case R.id.popup_base_desc:
                        if(AppState.songList.size()>0) {
                            showDescription();
                        }
                        break;
                    case R.id.popup_base_report:
                        Intent intent = new Intent(BaseActivity.this,ReportActivity.class);
                        startActivity(intent);
                        return true;
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }
    BottomSheetDialog descDialog;

    /**
     * Shows the title and the HTML description of the song at AppState.playPosition, which is the
     * playing song rather than the cover in view, in a bottom sheet. The sheet is stored in
     * openDialog as well as descDialog.
     */
    public void showDescription()
    {
        View view = getLayoutInflater().inflate(R.layout.layout_desc, null);
        openDialog = descDialog = new BottomSheetDialog(this);
        descDialog.setContentView(view);
        // Clears the background of the sheet's container so that only the inflated layout's own
        // background shows.
        descDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        // The sheet is shown first, and its child views are then looked up from the dialog.
        descDialog.show();
        AppCompatButton closeButton = descDialog.findViewById(R.id.button_detail_close);
        TextView title = descDialog.findViewById(R.id.tv_desc_title);
        title.setText(AppState.songList.get(AppState.playPosition).getTitle());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descDialog.dismiss();
            }
        });
        WebView webView = descDialog.findViewById(R.id.webView_bottom);
        // JavaScript stays off, so the description is rendered only as static HTML.
        webView.getSettings().setJavaScriptEnabled(false);
        String mimeType = "text/html;charset=UTF-8";
        String encoding = "utf-8";
        String htmlText = "";
        // The text colour is chosen to contrast with the theme, because the WebView background is
        // made transparent a few lines below.
        if(helper.isDarkMode()) {
            htmlText = "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>%s</body></html>";
        }
        else
        {
            htmlText = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>%s</body></html>";
        }


        // The description replaces the %s inside the body. It is passed as an argument and not as
        // the format string, so a % sign inside it is not read as a format code. For example, the
        // description <b>Hi</b> produces a body holding <b>Hi</b> in white text in dark mode.
        htmlText = String.format(htmlText, AppState.songList.get(AppState.playPosition).getDescription());
        webView.setBackgroundColor(Color.TRANSPARENT);
        String automatedBaseURL = "blarg://ignored";
        // Loads the built HTML string as the page content instead of fetching anything, and uses
        // utf-8 so non-ASCII text displays correctly.
        webView.loadDataWithBaseURL(automatedBaseURL, htmlText, mimeType, encoding, "");
    }


    /**
     * Rates the song whose cover is currently shown (songPager.getCurrentItem()), not necessarily
     * the one playing. Inside this method the local RatingBar hides the activity's ratingBar
     * field.
     */
    private void showRatingDialog()
    {
        ratingDialog = openDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_review);
        ImageView closeButton = ratingDialog.findViewById(R.id.iv_rate_close);
        TextView ratingText = ratingDialog.findViewById(R.id.tv_rate);
        final RatingBar ratingBar = ratingDialog.findViewById(R.id.rb_add);

        Button submitButton = ratingDialog.findViewById(R.id.button_submit_rating);
        Button laterButton = ratingDialog.findViewById(R.id.button_later_rating);
        // A step size of 1 allows only whole stars, so the (int) cast in the submit handler drops
        // nothing.
        ratingBar.setStepSize(Float.parseFloat("1"));
        // When the cached user rating is "" or "0", the rating is fetched from the server with
        // LoadRating. Otherwise the cached value fills the bar straight away and no request is
        // made.
        if (AppState.songList.get(songPager.getCurrentItem()).getUserRating().equals("") || AppState.songList.get(songPager.getCurrentItem()).getUserRating().equals("0")) {
            LoadRating apiResource = new LoadRating(new RatingListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String responseStatus, String msg, int userRating) {

                    if (userRating > 0) {
                        ratingBar.setRating(userRating);
                        ratingText.setText(getString(R.string.thanks_for_rating));

                    } else {
                        ratingBar.setRating(1);
                    }
                    // Caches the server's value in the song, so the next opening of the dialog
                    // needs no request. For example, a reply of 3 shows 3 stars with the thanks
                    // text and stores "3". A reply of 0 sets the bar to 1 and stores "0", so the
                    // next opening asks the server again.
                    AppState.songList.get(songPager.getCurrentItem()).setUserRating(String.valueOf(userRating));
                }
            }, helper.buildRequest("single_song", 0, deviceId, AppState.songList.get(songPager.getCurrentItem()).getId(), "", "", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null));
            apiResource.execute();
        } else {
            // This branch is reached only when the rating is neither "" nor "0". An integer string
            // such as "4" then shows 4 stars with the thanks message.
            if (Integer.parseInt(AppState.songList.get(songPager.getCurrentItem()).getUserRating()) != 0 && !AppState.songList.get(songPager.getCurrentItem()).getUserRating().equals("")) {
                ratingText.setText(getString(R.string.thanks_for_rating));
                ratingBar.setRating(Integer.parseInt(AppState.songList.get(songPager.getCurrentItem()).getUserRating()));
            } else {
                ratingBar.setRating(1);
            }
        }
        // Submitting requires login, at least one star and a network connection. Otherwise a toast
        // explains the problem, or helper.clickLogin() starts the login flow, and the dialog stays
        // open.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isLoggedIn) {
                    if (ratingBar.getRating() == 0) {
                        Toast.makeText(BaseActivity.this, getString(R.string.select_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        if (helper.isNetworkAvailable()) {
                            submitRating(String.valueOf((int) ratingBar.getRating()));
                        } else {
                            Toast.makeText(BaseActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    helper.clickLogin();
                }
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        // Makes the window background transparent and applies the dialog animation. After show(),
        // setLayout(-1, -2) sets the width to MATCH_PARENT and the height to WRAP_CONTENT.
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        ratingDialog.getWindow().setLayout(-1,-2);

    }


    /**
     * Online or downloaded songs are shared as plain text built from the title and the app's store
     * page. A local song is shared as an audio stream from its URL, but only once READ_PHONE_STATE
     * is granted. Before that, hasPhoneStatePermission asks for it and nothing is shared, so the
     * user has to tap share again.
     */
    private void shareSong() {

        if(AppState.songList.size()>0) {
            if (AppState.isOnline || AppState.isDownloaded) {
                Intent shareSong = new Intent(Intent.ACTION_SEND);
                shareSong.setType("text/plain");
                shareSong.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_song));
                shareSong.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.listening) + " - " + AppState.songList.get(songPager.getCurrentItem()).getTitle() + "\n\n" + "via " + getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareSong, getResources().getString(R.string.share_song)));
            } else {
                if (hasPhoneStatePermission()) {
                    Intent shareLocalSong = new Intent(Intent.ACTION_SEND);
                    shareLocalSong.setType("audio/mp3");
                    shareLocalSong.putExtra(Intent.EXTRA_STREAM, Uri.parse(AppState.songList.get(songPager.getCurrentItem())
                            .getUrl()));
                    shareLocalSong.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.listening) + " - " + AppState.songList.get(songPager.getCurrentItem()).getTitle() + "\n\n" + "via " + getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(shareLocalSong, getResources().getString(R.string.share_song)));
                }
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Cancels any earlier animation, then builds a full 0–360° turn around the view's centre (0.5
     * of its width and height). It repeats forever and uses a linear interpolator, so the speed is
     * constant, and each turn takes AppState.rotateDuration ms. Nothing starts here: setRotating
     * attaches the animation to a cover.
     */
    public void createRotateAnimation() {

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        rotateAnimation = new PausableRotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(AppState.rotateDuration);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }


    /**
     * Offline lists skip the network check and online lists need a connection. rotating is reset
     * so the next cover spins from a fresh animation, and PlayerService chooses the next track
     * when it handles ACTION_NEXT.
     */
    public void playNext() {
        if (AppState.songList.size() > 0) {
            if (!AppState.isOnline || helper.isNetworkAvailable()) {
                rotating=false;
                Intent i = new Intent(this, PlayerService.class);
                i.setAction("action.ACTION_NEXT");
                startService(i);
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers only a positive button. Tapping it requests the storage and contacts permissions that
     * setRingtone checks.
     */
    public void showPermissionDialog(final Activity activity)
    {
        showAlertDialog(activity, activity.getResources().getString(R.string.permission_title),activity.getResources().getString(R.string.permission_msg), activity.getResources().getString(R.string.permission_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermissions(activity);
                    }
                },null,null);


    }

    /**
     * Uses request code 101. onRequestPermissionsResult handles only code 1, so this result is
     * passed straight to super.
     */
    public void requestStoragePermissions(Activity activity)
    {
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.WRITE_CONTACTS},
                101);
    }

    /**
     * Writes CUSTOM_RINGTONE for the contact row whose _ID equals contactId, using the stored
     * ringtoneUri. ringtoneUri must have been set by downloadAndSetRingtone before this runs. The
     * toast names the contact it received.
     */
    public void setContactRingtone(Activity activity,String contactId,String contactName)
    {
        String contactSelection = ContactsContract.Contacts._ID + "=" + contactId;

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        activity.getContentResolver()
                .update(ContactsContract.Contacts.CONTENT_URI, values,
                        contactSelection, null);

        Toast.makeText(this, "Ringtone set on " + contactName, Toast.LENGTH_SHORT).show();

    }

    /**
     * Request code for the contact picker that downloadAndSetRingtone opens. onActivityResult
     * matches on it.
     */
    private static final int RESULT_CONTACTS = 111;

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful pick that returned a Uri. It reads the first row's _ID and
        // DISPLAY_NAME from the picked contact and passes them on. Any exception, such as a
        // missing column from getColumnIndexOrThrow, is logged and the tone is not set.
        if (requestCode == RESULT_CONTACTS && resultCode == RESULT_OK) {
            if (data.getData() != null) {
                try {
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
                        setContactRingtone(this, id, name);
                        cursor.close();
                    }

                } catch (Exception exc) {
                    Log.e("Farman", "onActivityResult: "+exc.getMessage() );
                    exc.getLocalizedMessage();
                }
            }
        }
    }

    /**
     * The hover drawable marks a favourite and the plain one marks a song that is not a favourite.
     */
    public void updateFavIcon(Boolean fav)
    {
        if(fav)
        {
            favIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fav_hover));
        }
        else
        {
            favIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fav));
        }
    }



    /**
     * Posts a favourite toggle for one song. The index is captured at call time, so the reply
     * updates that list slot. When status is "1", a result of "1" marks the song favourite, "-2"
     * shows the server message and leaves the flag as it was, and any other result clears it. The
     * icon is then redrawn from the flag. A status other than "1" changes nothing.
     */
    private void favouriteSong(final String songId, final int index)
    {
        if (helper.isNetworkAvailable()) {
            PostFavourite apiResource = new PostFavourite(new SuccessListener() {
                @Override
                public void onEnd(String status, String result, String msg) {
                    if (status.equals("1")) {
                        if (result.equals("1")) {
                            AppState.songList.get(index).setIsFavourite(true);
                        } else if(result.equals("-2")) {
                            helper.showMessageDialog(msg);
                        }
                        else {
                            AppState.songList.get(index).setIsFavourite(false);
                        }
                        updateFavIcon(AppState.songList.get(index).getIsFavourite());
                        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onStart() {

                }

            }, helper.buildRequest("favourite_post", 0, "", songId, "", "song", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null));
            apiResource.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void submitRating(final String rate) {
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        // The song rated is the one shown now, whichever the pager shows when the reply comes.
        final Song rated = AppState.songList.get(songPager.getCurrentItem());
        // rated is read once, before the request is sent, so the reply updates that same Song
        // object even if the pager has moved on since. The progress dialog appears in onStart and
        // closes in onEnd.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.loading));
        SubmitRating apiResource = new SubmitRating(new RatingListener() {
            @Override
            public void onStart() {
                progress.show();

            }

            @Override
            public void onEnd(String status, String responseStatus, String msg, int averageRating) {
                if (progress.isShowing())
                    progress.dismiss();

                if (status.equals("1")) {
                    if (responseStatus.equals("1")) {
                        // On success the average comes from the server, while the vote count is
                        // only incremented locally, with an empty count read as 0. For example, a
                        // total of "" becomes "1" and "7" becomes "8". The user's own rating is
                        // stored, so the dialog later opens with the thanks text.
                        rated.setAverageRating(String.valueOf(averageRating));
                        String totalRate = rated.getTotalRate();
                        int rateCount = totalRate.isEmpty() ? 0 : Integer.parseInt(totalRate);
                        rated.setTotalRate(String.valueOf(rateCount + 1));
                        rated.setUserRating(String.valueOf(rate));

                        // This is the activity's ratingBar field, the average bar on the player,
                        // not the star bar inside the dialog.
                        ratingBar.setRating(averageRating);

                    }
                    Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes on every reply, whether it succeeded or failed.
                ratingDialog.dismiss();
            }


        }, helper.buildRequest("song_rating", 0, "", rated.getId(), "", "", "", "", "", "", rate, "", "", "", "", AppState.user.getId(), "", null));
        apiResource.execute();
    }



    /**
     * Once the service has played something (AppState.isPlayed), the button only toggles pause and
     * resume, with no network check. A first play of an online list needs a connection.
     */
    public void playOrToggle() {
        if (AppState.songList.size() > 0) {
            Intent i = new Intent(this, PlayerService.class);
            if (AppState.isPlayed) {
                i.setAction("action.ACTION_TOGGLE");
                startService(i);
            } else {
                if (!AppState.isOnline || helper.isNetworkAvailable()) {
                    i.setAction("action.ACTION_PLAY");
                    startService(i);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses playPosition, so the favourite applies to the playing song even when another cover is
     * in view.
     */
    public void favouriteCurrentSong()
    {
        favouriteSong(AppState.songList.get(AppState.playPosition).getId(),AppState.playPosition);
    }


    public void playPrevious() {
        if (AppState.songList.size() > 0) {
            if (!AppState.isOnline || helper.isNetworkAvailable()) {
                rotating=false;
                Intent i = new Intent(this, PlayerService.class);
                i.setAction("action.ACTION_PREVIOUS");
                startService(i);
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both handlers are created at field initialisation on the UI thread. progressHandler drives
     * the once-per-second progress refresh and idleHandler drives the idle timer.
     */
    private Handler progressHandler = new Handler();
    private Handler idleHandler = new Handler();

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };


    /**
     * Reads the service's static exoPlayer and sets both seek bars to the same percentage, both
     * time labels, and the buffered percentage as secondary progress. It reschedules itself only
     * while the player is playing and the app is open. Removing pending callbacks first keeps one
     * loop even when updatePlayIcon calls it again. Any exception, such as the player not existing
     * yet, is printed and ends the loop until the next call.
     */
    public void updateProgress() {
        try {
            minSeekBar.setProgress(helper.getProgressPercentage(PlayerService.exoPlayer.getCurrentPosition(), PlayerService.getInstance().getPlayMode()));
            musicSeekBar.setProgress(helper.getProgressPercentage(PlayerService.exoPlayer.getCurrentPosition(), PlayerService.getInstance().getPlayMode()));
            timeText.setText(helper.milliSecondsToTimer(PlayerService.exoPlayer.getCurrentPosition(), PlayerService.getInstance().getPlayMode()));
            totalTimeText.setText(helper.milliSecondsToTimer(PlayerService.exoPlayer.getDuration(), PlayerService.getInstance().getPlayMode()));
            musicSeekBar.setSecondaryProgress(PlayerService.exoPlayer.getBufferedPercentage());
            // Keep refreshing every second while playing and the app is open
            if (PlayerService.exoPlayer.isPlaying() && AppState.isAppOpen) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flips the shared AppState.isRepeat flag. When it is off, the icon comes from a drawable in
     * dark mode and from a mipmap in light mode; when it is on, both themes use the hover icon.
     */
    public void toggleRepeat() {
        if (AppState.isRepeat) {
            AppState.isRepeat = false;
            if (helper.isDarkMode()) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
            } else {
                repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat));
            }
        } else {
            AppState.isRepeat = true;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_hover));
        }
    }

    /**
     * Flips AppState.isShuffle and shows the state through the tint: primary colour when on, dark
     * grey when off.
     */
    public void toggleShuffle() {
        if (AppState.isShuffle) {
            AppState.isShuffle = false;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.grey_dark));
        } else {
            AppState.isShuffle = true;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        }
    }



    /**
     * helper.showBannerAd puts a banner into adContainer. If it returns null, no listener is
     * attached and adLoaded stays false, which disables the ad-related logic in onUserInteraction
     * and idleRunnable.
     */
    public void loadAd() {
        Log.d("Farman","Ad load here");
        adView = helper.showBannerAd(adContainer);
        if (adView != null) {
            Log.d("Farman","Ad load here 1");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    Log.d("Farman",errorCode.getMessage());
                    adLoaded = false;

                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Farman","Ad loaded");
                    adLoaded = true;
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Returns false until READ_PHONE_STATE is granted. On Android M and later it also asks for it
     * with request code 1, and onRequestPermissionsResult shows a toast when the user refuses.
     */
    public Boolean hasPhoneStatePermission() {
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else {

            return true;
        }
    }

    /**
     * Asks for write storage access only on API 23 to 28 when it is missing, using request code 2.
     * Below M, or on Q and later, it returns true without checking. For example, API 29 returns
     * true at once.
     */
    public Boolean hasStoragePermission()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return false;
        }
        return true;
    }

    /**
     * Shows a popup with a vertical seek bar that maps directly to the STREAM_MUSIC volume index.
     * The maximum is the stream's maximum, the start value is the current volume, and each change
     * sets the volume with flags 0, so no system volume UI appears. For example, with a maximum of
     * 15, dragging to 7 sets index 7.
     */
    private void showVolumeDialog()
    {
        final com.labo.kaji.relativepopupwindow.RelativePopupWindow popupWindow = new com.labo.kaji.relativepopupwindow.RelativePopupWindow(BaseActivity.this);

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_dailog_volume, null);
        ImageView louderIcon = popupView.findViewById(R.id.iv1);
        ImageView quieterIcon = popupView.findViewById(R.id.iv2);
        louderIcon.setColorFilter(ContextCompat.getColor(this, R.color.black));
        quieterIcon.setColorFilter(ContextCompat.getColor(this, R.color.black));
        final VerticalSeekBar seekBar  = popupView.findViewById(R.id.seekbar_volume);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int i, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,i, 0);

            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(popupView);

        popupWindow.showOnAnchor(volumeButton, 1, 0);
    }

    /**
     * Each null argument leaves that part out, so a call with only a title and a positive button
     * gives a one-button dialog. The dialog is built on the given context, not necessarily on this
     * activity.
     */
    public void showAlertDialog(Context context, String title, String message, String positiveButton,
                                 final DialogInterface.OnClickListener onClickPositiveButton,
                                 String negativeButton, final DialogInterface.OnClickListener onClickNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (positiveButton != null)
            builder.setPositiveButton(positiveButton, onClickPositiveButton);
        if (negativeButton != null)
            builder.setNegativeButton(negativeButton, onClickNegativeButton);
        builder.create().show();
    }

    //Set As Dialog

    private void showSetAsDialog(){
        // The four rows pass the keys "ring", "alarm", "noti" and "contact" to setRingtone, each
        // with the URL of the song at playPosition, and close the dialog after the tap.
        final Dialog bottomSheetDialog = openDialog = new Dialog(this);

        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_lay);
        bottomSheetDialog.show();

        LinearLayout one = bottomSheetDialog.findViewById(R.id.lay1);
        LinearLayout two = bottomSheetDialog.findViewById(R.id.lay2);
        LinearLayout three = bottomSheetDialog.findViewById(R.id.lay3);
        LinearLayout four = bottomSheetDialog.findViewById(R.id.lay4);

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRingtone(AppState.songList.get(AppState.playPosition).getUrl(),"ring");
                bottomSheetDialog.dismiss();
            }
        });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRingtone(AppState.songList.get(AppState.playPosition).getUrl(),"alarm");
                bottomSheetDialog.dismiss();
            }
        });

        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRingtone(AppState.songList.get(AppState.playPosition).getUrl(),"noti");
                bottomSheetDialog.dismiss();
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRingtone(AppState.songList.get(AppState.playPosition).getUrl(),"contact");
                bottomSheetDialog.dismiss();
            }
        });

    }


    /**
     * The four permission checks compare against PERMISSION_DENIED, so each must be granted before
     * anything happens; otherwise the explanation dialog opens. If settings cannot be written, the
     * system settings screen opens and the tone is not set, so the user has to choose again after
     * allowing it.
     */
    @Override
    public void setRingtone(String url,String key)
    {
        Log.d("Farman","Set Ringone called");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_DENIED) {
            if (!canWriteSettings(this)) {
                Log.d("Farman","Here 1");
                requestWriteSettings(this);
            }
            else {
                Log.d("Farman","Here 4");
                downloadAndSetRingtone(url, key);
            }
        }
        else {
            Log.d("Farman","Here");
            showPermissionDialog(this);
        }

    }

    /**
     * Below Android M writing system settings needs no special grant, so this returns true.
     */
    private boolean canWriteSettings(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(context);
            Log.d("Farman", "Here 3 "+canWrite);
            return canWrite;
        }else{
            return true;
        }
    }

    /**
     * Opens the manage-write-settings screen for this package only, identified by a "package:"
     * data Uri built from the package name.
     */
    public void requestWriteSettings(Context context){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            Intent goToSettings = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            goToSettings.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(goToSettings);
        }

    }

    /**
     * The file name is the URL's last path segment; for example, ".../tones/bell.mp3" gives
     * "bell.mp3". The file is stored under the app's external Downloads directory in a folder
     * named after the app. A file already on disk is used without downloading it again.
     */
    private void downloadAndSetRingtone(String url,String type)
    {
        String fileDwnld = url.substring(url.lastIndexOf('/') + 1);
        final com.tonyodev.fetch2.FetchConfiguration.Builder fetchBuilder = new com.tonyodev.fetch2.FetchConfiguration.Builder(this);
        fetchBuilder.setDownloadConcurrentLimit(3);
        final com.tonyodev.fetch2.FetchConfiguration config = fetchBuilder.build();
        Log.d("Farman","Here  "+url);
        downloadManager = Fetch.Impl.getInstance(config);
        final String filePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_name) + "/" + fileDwnld;
        Log.d("Farman","Here File NAME "+filePath);
        final File file = new File(filePath);
        if(!file.exists()) {
            Log.d("Farman","Here File does not exist");
            // High priority and any network type, so the download is not held back waiting for
            // Wi-Fi.
            final Request request = new Request(url, filePath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);

            // A listener is added on each call. Only onCompleted does anything beyond logging: it
            // applies the tone from the captured file and type, not from the download object it
            // receives.
            downloadManager.addListener(new com.tonyodev.fetch2.FetchListener() {
                @Override
                public void onStarted(com.tonyodev.fetch2.Download download, List<? extends com.tonyodev.fetch2core.DownloadBlock> downloadBlocks, int totalBlocks) {
                    Log.d("Farman", "Started");
                }

                @Override
                public void onError(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                    Log.d("Farman", "Error "+error.getHttpResponse().getErrorResponse());
                }

                @Override
                public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                    Log.d("Farman", "onProgress");
                }

                @Override
                public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {
                    Log.d("Farman", "onDownloadBlockUpdated");
                }

                @Override
                public void onAdded(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "Added");
                }

                @Override
                public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "onWaitingNetwork");
                }

                @Override
                public void onCancelled(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "onCancelled");
                }

                @Override
                public void onRemoved(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "onRemoved");
                }

                @Override
                public void onDeleted(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "onDeleted");
                }

                @Override
                public void onPaused(com.tonyodev.fetch2.Download download) {
                    Log.d("Farman", "onPaused");
                }

                @Override
                public void onCompleted(com.tonyodev.fetch2.Download download) {

                    Log.d("Farman", "onCompleted");

                    // This callback sets the tone from the finished file. "contact" opens the
                    // contact picker, and any other type string does nothing.
                    ringtoneUri = Uri.fromFile(file);
                    if(type.equals("alarm")) {
                        Log.d("Farman", "Alarm");
                        RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_ALARM, ringtoneUri);
                        Toast.makeText(BaseActivity.this, "Alarm tone set",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(type.equals("ring")) {
                        Log.d("Farman", "Ring");
                        RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                        Toast.makeText(BaseActivity.this, "Ringtone set",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(type.equals("noti")) {
                        Log.d("Farman", "Noti");
                        RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                        Toast.makeText(BaseActivity.this, "Ringtone set",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(type.equals("contact")) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), RESULT_CONTACTS);
                        }
                    }

                }

                @Override
                public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {
                    Log.d("Farman", "Queued");
                }
            });
            // Both the enqueue success callback and the error callback only log, so a failed
            // enqueue gives the user no message.
            downloadManager.enqueue(request,
                    result -> Log.d("Farman", "Request enqueued"),
                    error -> Log.d("Farman", "Enque erreor "+error.getHttpResponse()));
        }
        else
        {
            // With the file already present, the same choice of alarm, ringtone, notification or
            // contact picker runs at once.
            Log.d("Farman","Here File exist");
            ringtoneUri = Uri.fromFile(file);
            if(type.equals("alarm")) {
                Log.d("Farman", "Alarm");
                RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_ALARM, ringtoneUri);
                Toast.makeText(BaseActivity.this, "Alarm tone set",
                        Toast.LENGTH_SHORT).show();
            }
            else if(type.equals("ring")) {
                Log.d("Farman", "Ring");
                RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                Toast.makeText(BaseActivity.this, "Ringtone set",
                        Toast.LENGTH_SHORT).show();
            }
            else if(type.equals("noti")) {
                Log.d("Farman", "Noti");
                RingtoneManager.setActualDefaultRingtoneUri(BaseActivity.this, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                Toast.makeText(BaseActivity.this, "Ringtone set",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                if(type.equals("contact")) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), RESULT_CONTACTS);
                }
            }
        }
    }



    /**
     * Fills the small header, the large header and the player text from the song. The average
     * rating must parse as an integer. The counter is 1-based: playPosition 2 in a list of 10
     * shows "3/10".
     */
    public void bindSong(Song song, String source) {

        minTitle.setText(song.getTitle());
        minArtist.setText(song.getArtist());
        maxTitle.setText(song.getTitle());
        maxArtist.setText(song.getArtist());
        ratingBar.setRating(Integer.parseInt(song.getAverageRating()));
        musicTitle.setText(song.getTitle());
        musicArtist.setText(song.getArtist());
        songCount.setText((AppState.playPosition + 1) + "/" + AppState.songList.size());
        updateFavIcon(song.getIsFavourite());

        // Online songs load remote images and show the rating, favourite, rate and playlist
        // controls. These are switched only when the rating bar is GONE, so they flip on a change
        // of mode rather than on every bind.
        if (AppState.isOnline) {
            Picasso.get().load(song.getImageSmall()).placeholder(R.drawable.placeholder_song).into(minSongImage);

            Picasso.get().load(song.getImageSmall()).placeholder(R.drawable.placeholder_song).into(maxSongImage);
            if(ratingBar.getVisibility()== View.GONE) {
                ratingBar.setVisibility(View.VISIBLE);
                favIcon.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.VISIBLE);
                addToPlaylistButton.setVisibility(View.VISIBLE);
            }
            // The download control follows AppState.isDownloadEnabled on every online bind.
            if(AppState.isDownloadEnabled) {
                downloadButton.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);
            }
            else
            {
                downloadButton.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
            }
        } else {
            // Offline image strings are parsed as Uris for local art. Downloaded songs hide
            // add-to-playlist, and the online-only controls are hidden once when the rating bar is
            // still visible.
            if (AppState.isDownloaded) {
                addToPlaylistButton.setVisibility(View.GONE);
            }
            else {
                addToPlaylistButton.setVisibility(View.VISIBLE);
            }
            Picasso.get().load(Uri.parse(song.getImageSmall())).placeholder(R.drawable.placeholder_song).into(minSongImage);
            Picasso.get().load(Uri.parse(song.getImageSmall())).placeholder(R.drawable.placeholder_song).into(maxSongImage);
            if(ratingBar.getVisibility()== View.VISIBLE) {
                ratingBar.setVisibility(View.GONE);
                favIcon.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                rateView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
            }

        }


        // The adapter is set again, which rebuilds every page, when there is none, when songs were
        // added, or when the list key differs from the one the adapter recorded. isNewAdded is
        // cleared here. If ViewPager throws, for example because the count changed without a
        // notification, the adapter is notified and the move is retried.
        if (songPager.getAdapter() == null || AppState.isNewAdded || !AppState.currentListKey.equals(pagerAdapter.getCacheKey())) {
            songPager.setAdapter(pagerAdapter);
            AppState.isNewAdded = false;
        }
        try {
            songPager.setCurrentItem(AppState.playPosition);
        } catch (Exception e) {
            pagerAdapter.notifyDataSetChanged();
            songPager.setCurrentItem(AppState.playPosition);
        }

    }

    /**
     * While buffering, the loading layout replaces the play button, and the navigation buttons,
     * download, small-header play and seek bar are disabled. Leaving buffering calls
     * updatePlayIcon(true), which shows pause and restarts the progress loop.
     */
    public void setBuffering(Boolean buffer) {
        if (buffer) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            updatePlayIcon(!buffer);
        }
        nextButton.setEnabled(!buffer);
        previousButton.setEnabled(!buffer);
        minNextButton.setEnabled(!buffer);
        minPreviousButton.setEnabled(!buffer);
        downloadButton.setEnabled(!buffer);

        minPlayButton.setEnabled(!buffer);
        musicSeekBar.setEnabled(!buffer);
    }




    /**
     * Called when the user swipes to another cover. The counter uses the pager's item, not
     * playPosition, so it shows the position being browsed while playback stays on the same song.
     */
    public void updateSongInfo(Song song) {
        ratingBar.setRating(Integer.parseInt(song.getAverageRating()));
        musicTitle.setText(song.getTitle());
        musicArtist.setText(song.getArtist());
        songCount.setText((songPager.getCurrentItem() + 1) + "/" + AppState.songList.size());

    }

    /**
     * Also calls updateProgress, which restarts the once-per-second refresh whenever the player is
     * playing.
     */
    public void updatePlayIcon(Boolean isPlaying) {
        if (!isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play_grey));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause_grey));
        }
        updateProgress();

    }



    /**
     * false pauses the spin. true resumes it when rotating is already set; otherwise it clears the
     * old cover's animation, finds the playing song's page through the "myview" + position tag set
     * in instantiateItem, and starts a fresh animation there. If that page does not exist yet, the
     * null lookup throws, and the exception is caught and printed.
     */
    public void setRotating(Boolean isRotating) {
        try {
            if (!isRotating) {
                rotateAnimation.pause();
            } else {
                if (rotating == false) {
                    rotating = true;
                    if(currentImage!=null) {
                        currentImage.setAnimation(null);
                    }
                    View yourView = songPager.findViewWithTag("myview"+AppState.playPosition);

                    createRotateAnimation();
                    currentImage = yourView.findViewById(R.id.image);
                    currentImage.startAnimation(rotateAnimation);
                } else {
                    rotateAnimation.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The small-header and full-player buttons share handlers, so play, next and previous behave
     * the same from either header.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_min_play:
            case R.id.iv_music_play:
                playOrToggle();
                break;
            case R.id.iv_min_next:
            case R.id.iv_music_next:
                playNext();
                break;
            case R.id.iv_min_previous:
            case R.id.iv_music_previous:
                playPrevious();
                break;
            case R.id.iv_music_repeat:
                toggleRepeat();
                break;
            case R.id.iv_music_share:
                shareSong();
                break;
            case R.id.iv_max_set_as:
                showSetAsDialog();
                break;
            case R.id.iv_music_shuffle:
                toggleShuffle();
                break;
            case R.id.iv_music_add2playlist:
                if(AppState.songList.size()>0) {
                    helper.openPlaylists(AppState.songList.get(songPager.getCurrentItem()),AppState.isOnline);
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_music_download:
                // Downloading needs storage permission and at least one song. The song is the
                // cover in view, which helper.download receives.
                if(hasStoragePermission()) {
                    if(AppState.songList.size()>0) {
                        helper.download(AppState.songList.get(songPager.getCurrentItem()));
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    hasStoragePermission();
                }
                break;
            case R.id.iv_music_rate:
                if(AppState.songList.size()>0) {
                    showRatingDialog();
                }
                break;
            case R.id.iv_music_volume:
                showVolumeDialog();
                break;
            // Favourites work only when logged in and online. The heart animates, and the button's
            // selected state and the ivLike view flip at once, before the server replies.
            // updateFavIcon then sets the icon from the reply.
            case R.id.iv_max_fav:
                if (AppState.isLoggedIn) {
                    if (AppState.songList.size() > 0) {
                        if (AppState.isOnline) {
                            helper.animateHeartButton(view);
                            view.setSelected(!view.isSelected());
                            findViewById(R.id.ivLike).setSelected(view.isSelected());
                            favouriteCurrentSong();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    helper.clickLogin();
                }
                break;
            case R.id.iv_max_option:
                showPopupMenu();
                break;
        }
    }


    /**
     * Publishes this activity in AppState.activity and reads ANDROID_ID as the device id for
     * requests. It then finds the views, wires the listeners and theme tints, and ends by loading
     * the initial song and the banner ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        AppState.activity = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        helper = new ApiHelper(this);
        songLoader = new DatabaseHelper(this);

        AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

        adContainer = findViewById(R.id.ll_adView);

        slidingPanel = findViewById(R.id.sliding_layout);


        //toolbar
        toolbar = findViewById(R.id.toolbar_offline_music);
        setSupportActionBar(toolbar);
        helper.setStatusColor(getWindow());
        //drawer Layout
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState sets the icon to
        // the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        pagerAdapter = new SongPagerAdapter();
        navigationView = findViewById(R.id.nav_view);
        songPager = findViewById(R.id.viewPager_song);
        // Up to five pages on each side of the current one stay alive, so findViewWithTag can
        // still reach covers near the one in view.
        songPager.setOffscreenPageLimit(5);
        minHeader = findViewById(R.id.rl_min_header);
        maxHeader = findViewById(R.id.ll_max_header);
        loadingLayout = findViewById(R.id.rl_music_loading);
        ratingBar = findViewById(R.id.rb_music);
        musicSeekBar = findViewById(R.id.seekbar_music);
        minSeekBar = findViewById(R.id.seekbar_min);
        minSeekBar.setPadding(0,0,0,0);

        // The empty listener makes this layout clickable, so taps on it are consumed here instead
        // of reaching views behind it.
        RelativeLayout rl = findViewById(R.id.rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        backgroundImage = findViewById(R.id.iv_music_bg);
        setAsButton = findViewById(R.id.iv_max_set_as);
        playButton = findViewById(R.id.iv_music_play);
        nextButton = findViewById(R.id.iv_music_next);
        previousButton = findViewById(R.id.iv_music_previous);
        shuffleButton = findViewById(R.id.iv_music_shuffle);
        repeatButton = findViewById(R.id.iv_music_repeat);
        addToPlaylistButton = findViewById(R.id.iv_music_add2playlist);
        shareButton = findViewById(R.id.iv_music_share);
        downloadButton = findViewById(R.id.iv_music_download);
        rateButton = findViewById(R.id.iv_music_rate);
        volumeButton = findViewById(R.id.iv_music_volume);
        rateView = findViewById(R.id.view_music_rate);
        downloadView = findViewById(R.id.view_music_download);
        playlistView = findViewById(R.id.view_music_playlist);
        likeBgView = findViewById(R.id.vBgLike);
        minSongImage = findViewById(R.id.iv_min_song);
        maxSongImage = findViewById(R.id.iv_max_song);
        minPreviousButton = findViewById(R.id.iv_min_previous);
        minPlayButton = findViewById(R.id.iv_min_play);
        minNextButton = findViewById(R.id.iv_min_next);
        favIcon = findViewById(R.id.iv_max_fav);
        optionButton = findViewById(R.id.iv_max_option);
        likeButton = findViewById(R.id.ivLike);

        timeText = findViewById(R.id.tv_music_time);
        totalTimeText = findViewById(R.id.tv_music_total_time);
        songCount = (TextView) findViewById(R.id.tv_music_song_count);

        musicTitle = findViewById(R.id.tv_music_title);
        musicArtist = findViewById(R.id.tv_music_artist);
        minTitle = findViewById(R.id.tv_min_title);
        minArtist = findViewById(R.id.tv_min_artist);
        maxTitle = findViewById(R.id.tv_max_title);
        maxArtist = findViewById(R.id.tv_max_artist);
        optionButton.setColorFilter(Color.WHITE);

        favIcon.setOnClickListener(this);
        optionButton.setOnClickListener(this);

        minPlayButton.setOnClickListener(this);
        minNextButton.setOnClickListener(this);
        minPreviousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        addToPlaylistButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        rateButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        setAsButton.setOnClickListener(this);



        //setting dark theme icons
        if (helper.isDarkMode()) {
            // In dark mode the navigation and action icons are tinted white so they stay visible.
            nextButton.setColorFilter(Color.WHITE);
            previousButton.setColorFilter(Color.WHITE);

            addToPlaylistButton.setColorFilter(Color.WHITE);
            shareButton.setColorFilter(Color.WHITE);
            downloadButton.setColorFilter(Color.WHITE);
            rateButton.setColorFilter(Color.WHITE);
            volumeButton.setColorFilter(Color.WHITE);

            minNextButton.setColorFilter(Color.WHITE);
            minPlayButton.setColorFilter(Color.WHITE);
            minPreviousButton.setColorFilter(Color.WHITE);
        }
        // Repeat and shuffle state live in AppState and outlive this activity, so the icons are
        // restored from those flags.
        if (!AppState.isRepeat) {
            if (helper.isDarkMode()) {
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
            } else {
                repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat));
            }
        } else {
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_hover));
        }
        if (!AppState.isShuffle) {
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.grey_dark));
        } else {
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        }

        final ImageView blurImage = findViewById(R.id.iv_music_white_blur);
        // The blur image spans half the screen height, pinned to the bottom; a screen 1920 px tall
        // gives 960 px. The multiplication happens before the division, so integer rounding loses
        // little.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                helper.getScreenHeight()* 50/100);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        blurImage.setLayoutParams(params);


        // At offset 0 only the small header shows, and at full offset only the large one. In
        // between both are visible and cross-fade: the small header's alpha is 1 − offset and the
        // large one's is the offset, so 0.25 gives 0.75 and 0.25. Both branches of panelExpanded
        // set the same values.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0) {
                    panelExpanded = false;
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.INVISIBLE);
                }else if(slideOffset > 0 && slideOffset < 1) {

                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                    if (panelExpanded) {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);

                    } else {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);
                    }

                } else {
                    panelExpanded = true;
                    minHeader.setVisibility(View.INVISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPanelStateChanged(View panel,
                                                 SlidingUpPanelLayout.PanelState previousState,
                                                 SlidingUpPanelLayout.PanelState newState) {
                // On expansion the pager is rebuilt under the same conditions as in bindSong and
                // moved to playPosition. Unlike bindSong, this path does not clear isNewAdded.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED ) {
                    try {
                        if ((songPager.getAdapter() == null) || AppState.isNewAdded || !AppState.currentListKey.equals(pagerAdapter.getCacheKey())) {
                            songPager.setAdapter(pagerAdapter);
                        }
                        songPager.setCurrentItem(AppState.playPosition);                    } catch (Exception e) {
                        pagerAdapter.notifyDataSetChanged();
                        songPager.setCurrentItem(AppState.playPosition);
                    }
                }
            }
        });
        // Seeking happens only when the drag is released. The helper converts the percentage to a
        // time using the service's play mode, and any exception, such as a missing service
        // instance, is caught and printed.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();
                try {
                    Intent i = new Intent(BaseActivity.this, PlayerService.class);
                    i.setAction("action.ACTION_SEEKTO");
                    i.putExtra("seekto", helper.getProgressToTimer(progress, PlayerService.getInstance().getPlayMode()));
                    startService(i);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        // Built here so that setRotating always has an animation object to pause or resume before
        // the first spin starts.
        createRotateAnimation();
        songPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Updates the info for the swiped-to song. The play overlay is hidden on the playing
            // song's page and shown on the others, so the user can start a song they have swiped
            // to.
            @Override
            public void onPageSelected(int i) {

                updateSongInfo(AppState.songList.get(i));
                View yourView = songPager.findViewWithTag("myview"+i);
                if(yourView!=null) {
                    final ImageView i1 = yourView.findViewById(R.id.iv_vp_play);
                    i1.setVisibility((AppState.playPosition == i) ? View.GONE : View.VISIBLE);
                }
            }
        });

        timeText.setText("00:00");
        totalTimeText.setText("00:00");
        // A pushSongId of "0" means no song was pushed. In that case an empty list is filled from
        // the database's recent songs, and the song at playPosition is posted as a sticky event
        // that onSongChange receives after onStart registers.
        if(AppState.pushSongId.equals("0"))
        {
            if(AppState.songList.size()==0) {

                AppState.songList.addAll(songLoader.loadRecentSongs(true,AppState.songLoadType));

                if(AppState.songList.size()>0) {
                    AppEventHub.getBus().postSticky(AppState.songList.get(AppState.playPosition));
                }
            }
        }
        else {
            // Resetting pushSongId in onStart means a pushed song is handled only once. A reply
            // that carries songs replaces the list, switches to online mode and plays from index
            // 0. A responseStatus of "-1" shows the unauthorised-access error instead.
            SongListener songListener = new SongListener() {
                @Override
                public void onStart() {
                    AppState.pushSongId = "0";
                }

                @Override
                public void onEnd(String status, String responseStatus, String msg, ArrayList<Song> songs) {
                    if (status.equals("1") && !responseStatus.equals("-1")) {
                        if (songs.size() > 0) {
                            AppState.isOnline = true;
                            AppState.songList.clear();
                            AppState.songList.addAll(songs);
                            AppState.playPosition = 0;
                            Intent i = new Intent(BaseActivity.this, PlayerService.class);
                            i.setAction("action.ACTION_PLAY");
                            startService(i);
                        }
                    } else {
                        if (responseStatus.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        }
                    }
                }

            };

            LoadSingleSong apiResource = new LoadSingleSong(songListener, helper.buildRequest("single_song", 0, deviceId, AppState.pushSongId, "", "", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null));
            apiResource.execute();
        }
        loadAd();
    }



    /**
     * The home arrow acts as Back, and the search item is consumed without any action. Any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_search_home:
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * One page per entry in AppState.songList, read live, so changes to the list need
     * notifyDataSetChanged or a new setAdapter. cacheKey holds the AppState.currentListKey seen
     * when a page was last created, and bindSong compares against it.
     */
    private class SongPagerAdapter extends PagerAdapter {

        private String cacheKey = "";
        private LayoutInflater inflater;

        public SongPagerAdapter() {
            inflater = getLayoutInflater();

        }

        String getCacheKey() {
            return cacheKey;
        }

        @Override
        public int getCount() {
            return AppState.songList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its inflated view, so identity is a plain equality check.
            return view.equals(object);
        }

        /**
         * Inflates one cover page and hides the play overlay on the playing position. Online, it
         * loads the big image resized to 300×300 and hides the spinner on success or error;
         * offline, it loads the local small image at once. The "myview" + position tag lets
         * setRotating and onPageSelected find the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_viewpager, container, false);
            RoundedImageView imageView =  imageLayout.findViewById(R.id.image);
            final ImageView playIcon =   imageLayout.findViewById(R.id.iv_vp_play);
            final ProgressBar progressBar = imageLayout.findViewById(R.id.loading);

            cacheKey = AppState.currentListKey;
            if(AppState.playPosition== position) {
                playIcon.setVisibility(View.GONE);
            }

            if (AppState.isOnline) {
                Picasso.get().load(AppState.songList.get(position).getImageBig()).resize(300, 300).placeholder(R.drawable.cd).into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {

                Picasso.get().load(Uri.parse(AppState.songList.get(position).getImageSmall())).placeholder(R.drawable.placeholder_song).into(imageView);

                progressBar.setVisibility(View.GONE);
            }

            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Plays the pager's current item, which is the page whose icon was tapped,
                        // after the same network rule as playNext. The overlay hides only when the
                        // play intent was actually sent.
                        AppState.playPosition = songPager.getCurrentItem();
                        rotating = false;
                        if(AppState.isOnline && !helper.isNetworkAvailable())
                        {
                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                            intent.setAction("action.ACTION_PLAY");
                            startService(intent);
                            playIcon.setVisibility(View.GONE);
                        }
                }
            });
            // Creating page 0 makes it the current cover and clears rotating, so the next
            // setRotating(true) starts a fresh spin instead of resuming.
            if(position==0) {
                rotating = false;
                currentImage = imageView;
            }

            imageLayout.setTag("myview"+position);
            container.addView(imageLayout, 0);


            return imageLayout;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, keeping the container in step with
            // the offscreen page limit.
            container.removeView((View) object);
        }
    }



    /**
     * The headset hook key is consumed here and goes no further in this activity; every other key
     * follows the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every touch restarts the idle timer. When an ad has loaded and the small header is GONE,
     * hidePanel(false) also runs after 200 ms.
     */
    @Override
    public void onUserInteraction() {
        if((adView != null && adLoaded && minHeader.getVisibility()==View.GONE))
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePanel(false);
                }
            }, 200);
            super.onUserInteraction();
        }
        resetIdleTimer();
    }

    private void  hidePanel(Boolean value){
    }

    /**
     * Runs after AppState.idleDelay ms with no interaction. It acts only when an ad is loaded and
     * the panel is collapsed.
     */
    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {

            if (adView != null && adLoaded)
            {

                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    hidePanel(true);
                }
            }
        }
    };

    /**
     * Removing the pending run before posting keeps at most one idle check waiting, so each
     * interaction pushes the deadline back.
     */
    public void resetIdleTimer() {
        idleHandler.removeCallbacks(idleRunnable);
        idleHandler.postDelayed(idleRunnable, AppState.idleDelay);
    }



    /**
     * Wraps the base context with Calligraphy so that its font injection applies to every view
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Events of type "buffer" switch the buffering UI. Any other type is taken as the playing
     * state for the play icon. Because the subscription is sticky, the latest event is delivered
     * again when the activity registers in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBufferChange(BufferEvent buffer) {

        if (buffer.type.equals("buffer")) {
            setBuffering(buffer.value);
        }
        else
        {
            updatePlayIcon(buffer.value);
        }

    }

    /**
     * Stops the progress loop while the activity is paused. A later updatePlayIcon or
     * updateProgress call starts it again.
     */
    @Override
    protected void onPause() {
        progressHandler.removeCallbacks(progressRunnable);
        super.onPause();

    }


    /**
     * Each sticky Song event rebinds the whole player to that song, then starts or pauses the
     * cover spin according to whether the service reports that it is playing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Song song) {
        String cacheKey = "home";
        bindSong(song, cacheKey);
        AppState.activity = BaseActivity.this;
        PlayerService.getInstance();
        setRotating(PlayerService.isPlaying());
    }

    /**
     * Registering in onStart delivers any sticky song, buffer and pager events posted while the
     * activity was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppEventHub.getBus().register(this);
    }

    @Override
    public void onStop() {
        AppEventHub.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Refreshes the pages and the counter after the list changes, then removes the sticky event so
     * it is not delivered again at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onViewPagerChanged(PagerChangedEvent event) {

        pagerAdapter.notifyDataSetChanged();
        songCount.setText((AppState.playPosition + 1) + "/" + AppState.songList.size());

        AppEventHub.getBus().removeStickyEvent(event);
    }

    /**
     * Only request code 1, the phone-state request from hasPhoneStatePermission, is handled: a
     * refusal shows a toast saying some features cannot be used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==1) {
            boolean phoneAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!phoneAccepted) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
