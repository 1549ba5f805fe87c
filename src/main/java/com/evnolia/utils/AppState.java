package com.evnolia.utils;

import android.app.Activity;

import app.models.Album;
import app.models.Artist;
import app.models.Song;
import app.models.User;

import java.util.ArrayList;

/**
 * State shared by the screens, the player and the tasks. The lists are filled in place and never
 * replaced.
 */
public class AppState {

    /** The play queue. */
    public static final ArrayList<Song> songList = new ArrayList<>();
    /** Which list the queue was taken from, e.g. "lat", "fav", "download", "serverplay" + key. */
    public static String currentListKey = "";
    /** The queue was replaced: the player's song pager must rebuild its pages. */
    public static Boolean isNewAdded = false;
    public static int playPosition = 0;
    /** The queue holds server songs (true) or files on the device (false). */
    public static Boolean isOnline = true;
    /** Never null: signed out, its id is "". */
    public static User user = new User("", "", "", "");
    public static Boolean isLoggedIn = false;
    public static Boolean isShuffle = false;
    public static Boolean isRepeat = false;
    /** Something was played since the app started, so play toggles. */
    public static Boolean isPlayed = false;
    /** The queue holds downloaded songs. */
    public static Boolean isDownloaded = false;
    public static Boolean isAppOpen = false;
    public static Activity activity;
    /** A song to load and play when the player screen starts; "0" is none. */
    public static String pushSongId = "0";
    /** How many recent songs fill an empty queue at start. */
    public static String songLoadType = "15";
    /** Milliseconds of one turn of the playing cover. */
    public static long rotateDuration = 10000;
    /** Milliseconds without interaction before the player's idle handling runs. */
    public static long idleDelay = 5000;
    /** Text of the last search, spaces as %20. */
    public static String searchQuery = "";

    /** The device's albums and artists, read once. */
    public static final ArrayList<Album> albums = new ArrayList<>();
    public static final ArrayList<Artist> artists = new ArrayList<>();

    // From the server's app details (VersionCheckTask).
    public static Boolean isUpdate = false;
    public static String appVersion = "";
    public static String updateMessage = "";
    public static Boolean isDownloadEnabled = true;
    public static Boolean isNativeAd = false;
    /** "admob" or the other network. */
    public static String adNetwork = "admob";
    public static String nativeAdId = "";
    public static String bannerAdId = "";
}
