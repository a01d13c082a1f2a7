package com.zendarix.payalnik.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendarix.payalnik.MyApp;

/**
 * Keeps the ad settings the remote config sends (DDR's dd_ad line) in the app's ad preferences
 * file. The nine '#' fields of dd_ad, in order:
 * 0 in-app banner networks, 1 full-screen networks, 2 "another" networks, 3 back-press networks,
 * 4 rewarded networks (the slots 0 to 4 of BannerAdManager; each a '!' list of '|' fields:
 * network key, then its ids), 5 full-screen schedule (tick interval * 10 + most banners),
 * 6 and 7 read by DDR itself, 8 rewarded schedule (rewarded requests granted by a completed video).
 */
public final class AdPreferences {

    private static final String PREFS_NAME = "adprefs";

    private static final String KEY_IN_APP = "ad_in_app";
    private static final String KEY_FULL_SCREEN = "ad_full_screen";
    private static final String KEY_ANOTHER = "ad_another";
    private static final String KEY_BACK_PRESS = "ad_back_press";
    private static final String KEY_REWARDED = "ad_rewarded";
    private static final String KEY_FULL_SCREEN_SCHEDULE = "ad_fs_schedule";
    private static final String KEY_REWARDED_SCHEDULE = "ad_rw_schedule";
    private static final String KEY_REWARDED_REQUESTS = "ad_rw_requests";

    private static final AdPreferences instance = new AdPreferences();

    public static AdPreferences getInstance() {
        return instance;
    }

    /**
     * Opened on each call rather than held; the platform returns the same instance for the same
     * name.
     */
    private SharedPreferences prefs() {
        return MyApp.Companion.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Needs at least nine fields. A shorter array throws on its index before apply, so nothing is
     * written. Fields 6 and 7 are not kept here.
     */
    public void putAdvertiserPreferences(String[] fields) {
        prefs().edit()
                .putString(KEY_IN_APP, fields[0])
                .putString(KEY_FULL_SCREEN, fields[1])
                .putString(KEY_ANOTHER, fields[2])
                .putString(KEY_BACK_PRESS, fields[3])
                .putString(KEY_REWARDED, fields[4])
                .putInt(KEY_FULL_SCREEN_SCHEDULE, toInt(fields[5]))
                .putInt(KEY_REWARDED_SCHEDULE, toInt(fields[8]))
                .apply();
    }

    public String getInAppBannerStatus() {
        return prefs().getString(KEY_IN_APP, null);
    }

    public String getFullScreenBannerStatus() {
        return prefs().getString(KEY_FULL_SCREEN, null);
    }

    public String getAnotherBannerStatus() {
        return prefs().getString(KEY_ANOTHER, null);
    }

    public String getBackPressBannerStatus() {
        return prefs().getString(KEY_BACK_PRESS, null);
    }

    public String getRewardedBannerStatus() {
        return prefs().getString(KEY_REWARDED, null);
    }

    /**
     * Example: 35 means a tick interval of 3 and at most 5 banners. It is 0 when never stored, the
     * same as no schedule.
     */
    public int getFullScreenSchedule() {
        return prefs().getInt(KEY_FULL_SCREEN_SCHEDULE, 0);
    }

    /**
     * 0 when never stored or when field 8 did not parse.
     */
    public int getRewardedBannerSchedule() {
        return prefs().getInt(KEY_REWARDED_SCHEDULE, 0);
    }

    /**
     * putAdvertiserPreferences never writes this key, so a new dd_ad leaves the count as it was.
     */
    public int getRewardedRequests() {
        return prefs().getInt(KEY_REWARDED_REQUESTS, 0);
    }

    public void putRewardedRequests(int requests) {
        prefs().edit().putInt(KEY_REWARDED_REQUESTS, requests).apply();
    }

    // A missing or non-numeric field ("null" when dd_ad is short) means no schedule.
    private static int toInt(String value) {
        try {
            // trim lets " 12 " parse. A null value throws and ends at 0 as well.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
