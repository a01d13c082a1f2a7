/*
 * Picks and drives ad network adapters for five ad placements, each with an ordered fallback list
 * of networks parsed from AdPreferences strings. A load method picks the first network of its
 * placement not yet failed for the request id, builds or reuses the adapter for that placement's
 * slot and starts a load. Adapters report back through onBannerRequestCompleted, which on failure
 * records the network and retries the same placement, and on success stores the adapter in the
 * slot. changeAdvertisingSettings has to run first, because every list starts null and a null list
 * makes its load method return at once.
 */
package com.zendarix.payalnik.ads;

import app.ads.banner.AdmobBanner;
import app.ads.banner.BannerAdapter;
import app.ads.banner.AdNetworkNames;
import app.ads.banner.FlymobBanner;
import app.ads.banner.StartAppBanner;

import android.os.Bundle;
import android.util.SparseArray;

import com.zendarix.payalnik.MainActivity;

import java.util.regex.Pattern;

public class BannerAdManager {
    public final String LOG_TAG = BannerAdManager.class.getSimpleName();


    /**
     * Status codes passed to onBannerRequestCompleted; any value other than REQUEST_STATUS_FAILED
     * is handled as success.
     */
    public static final int REQUEST_STATUS_COMPLETED = 1;
    public static final int REQUEST_STATUS_FAILED = 2;

    /**
     * Placement types, which are also the indexes into advertisers (five slots, 0 to 4) and the
     * cases of the retry switch in onBannerRequestCompleted.
     */
    public static final int IN_APP_BANNER = 0;
    public static final int INTERSTITAL_BANNER = 1;
    public static final int ANOTHER_TYPE_BANNER = 2;
    public static final int BACK_PRESS_INTERSTITAL = 3;
    public static final int REWARDED_ADD_BANNER = 4;

    /**
     * ARRAY_DELIMITER separates the fields of one entry and the names in a failed list, and
     * NESTED_ARRAY_DELIMITER separates entries, so "A|x!B|y" parses to [[A, x], [B, y]].
     */
    public final String ARRAY_DELIMITER = "|";
    public final String NESTED_ARRAY_DELIMITER = "!";

    public AdNetworkNames advConstants;
    public final String ADVERTISER_ADMOB;
    public final String ADVERTISER_STARTAPP;
    public final String ADVERTISER_FLY_MOB;
    public final String ADVERTISER_MOBDAY;
    public final String ADVERTISER_SMAATO;
    public final String ADVERTISER_MOPUB;
    public final String ADVERTISER_AIRPUSH;

    /**
     * Stays -1 until setReward is called; useReward counts it down.
     */
    public int reward = -1;

    public MainActivity activity;
    /**
     * One adapter per placement slot; an adapter built by getAdvertiser only lands here once it
     * reports success.
     */
    public BannerAdapter[] advertisers;
    // Per request id: advertiser names that already failed, joined with ARRAY_DELIMITER
    public SparseArray<String> alreadyFailedAdvertisers;

    /**
     * Each row is one network entry with its name in field 0, and row order is fallback priority;
     * a null list disables that placement.
     */
    public String[][] smallBannerAdvertisers;
    public String[][] fullScreenBannerAdvertisers;
    public String[][] anotherTypeBannerAdvertisers;
    public String[][] backPressFSBannerAdvertisers;
    public String[][] rewardedAdvertisers;

    /**
     * The array size of 5 has to match the five type constants, which index it.
     */
    public BannerAdManager(MainActivity activity) {
        advConstants = new AdNetworkNames();
        ADVERTISER_ADMOB = advConstants.getAdmob();
        ADVERTISER_STARTAPP = advConstants.getStartapp();
        ADVERTISER_FLY_MOB = advConstants.getFlymob();
        ADVERTISER_MOBDAY = advConstants.getMobday();
        ADVERTISER_SMAATO = advConstants.getSmaato();
        ADVERTISER_MOPUB = advConstants.getMopub();
        ADVERTISER_AIRPUSH = advConstants.getAirpush();

        this.activity = activity;
        alreadyFailedAdvertisers = new SparseArray<String>();
        advertisers = new BannerAdapter[5];
    }

    /**
     * showFullScreenBanner sets shown, and this reloads the interstitial after it was displayed;
     * an exception goes into the same failure path as a reported failure, so another network may
     * be tried.
     */
    public void cfsIfItWasShown(int requestId){
        if(fullScreenBannerAdvertisers == null) return;
        BannerAdapter adv = advertisers[INTERSTITAL_BANNER];
        if(adv != null && adv.shown){
            try{
                adv.loadInterstitial(requestId);
                adv.shown = false;
            }
            catch(Exception e){
                e.printStackTrace();
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, INTERSTITAL_BANNER, adv);
            }
        }
    }

    /**
     * True only when a rewarded adapter holds a slot and reports itself ready.
     */
    public boolean isRewardedAdvertiserCached(){
        return advertisers[REWARDED_ADD_BANNER] != null && advertisers[REWARDED_ADD_BANNER].isReady();
    }

    /**
     * Selection, shared by all five load methods: with no failed record, entry 0 is used;
     * otherwise the first entry whose name is absent from the record is used. Example with entries
     * A and B: A is loaded, fails and is recorded as "A", the retry picks B, B fails giving "A|B",
     * and the next retry finds nothing and ends the chain.
     */
    public void cacheRewardedBanner(int requestId){
        if(rewardedAdvertisers == null) return;
        int n = REWARDED_ADD_BANNER;
        BannerAdapter advertiser = null;

        String failedAdvs = alreadyFailedAdvertisers.get(requestId);
        if(failedAdvs != null){
            for(int i = 0; i < rewardedAdvertisers.length; i++){
                String[] advItem = rewardedAdvertisers[i];
                // The test is a substring check on the joined failed string, not an exact name
                // match.
                if(!failedAdvs.contains(advItem[0])){
                    advertiser = getAdvertiser(advItem, requestId, n);
                    break;
                }
            }
        }
        else{
            advertiser = getAdvertiser(rewardedAdvertisers[0], requestId, n);
        }
        // Null means every entry has failed or the chosen name matched no known network; deleting
        // the record stops the retry chain and makes the next request start again at entry 0.
        if(advertiser == null){
            alreadyFailedAdvertisers.delete(requestId);
        }
        else{
            try{
                advertiser.loadRewardedVideo(requestId);
            }
            catch(Exception e){
                e.printStackTrace();
                // A thrown load is reported as a failure, which records this network and calls
                // this method again for the next entry.
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, n, advertiser);
            }
        }
    }

    /**
     * Follows the same selection as cacheRewardedBanner for the back-press list, then loads the
     * back-press interstitial.
     */
    public void cacheFullScreenBannerForBackPress(int requestId){
        if(backPressFSBannerAdvertisers == null) return;
        int n = BACK_PRESS_INTERSTITAL;
        BannerAdapter advertiser = null;

        String failedAdvs = alreadyFailedAdvertisers.get(requestId);
        if(failedAdvs != null){
            for(int i = 0; i < backPressFSBannerAdvertisers.length; i++){
                String[] advItem = backPressFSBannerAdvertisers[i];
                if(!failedAdvs.contains(advItem[0])){
                    advertiser = getAdvertiser(advItem, requestId, n);
                    break;
                }
            }
        }
        else{
            advertiser = getAdvertiser(backPressFSBannerAdvertisers[0], requestId, n);
        }
        if(advertiser == null){
            alreadyFailedAdvertisers.delete(requestId);
        }
        else{
            try{
                advertiser.loadBackPressInterstitial(requestId);
            }
            catch(Exception e){
                e.printStackTrace();
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, n, advertiser);
            }
        }
    }

    /**
     * Follows the same selection as cacheRewardedBanner for the full-screen list.
     */
    public void cacheFullScreenBanner(int requestId){
        if(fullScreenBannerAdvertisers == null)
            return;
        int n = INTERSTITAL_BANNER;
        BannerAdapter advertiser = null;

        String failedAdvs = alreadyFailedAdvertisers.get(requestId);
        if(failedAdvs != null){
            for(int i = 0; i < fullScreenBannerAdvertisers.length; i++){
                String[] advItem = fullScreenBannerAdvertisers[i];
                if(!failedAdvs.contains(advItem[0])){
                    advertiser = getAdvertiser(advItem, requestId, n);
                    break;
                }
            }
        }
        else
            advertiser = getAdvertiser(fullScreenBannerAdvertisers[0], requestId, n);
        if(advertiser == null)
            alreadyFailedAdvertisers.delete(requestId);
        else{
            try{
                advertiser.loadInterstitial(requestId);
                // Clearing shown keeps cfsIfItWasShown from reloading again until the new
                // interstitial has been displayed.
                advertiser.shown = false;
            }
            catch(Exception e){
                e.printStackTrace();
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, n, advertiser);
            }
        }
    }


    /**
     * Rebuilds all five fallback lists; existing adapters stay until a later load names a
     * different network for their slot, at which point getAdvertiser replaces them.
     */
    public void changeAdvertisingSettings(){
        AdPreferences aSettings = AdPreferences.getInstance();
        String advs = aSettings.getInAppBannerStatus();
        smallBannerAdvertisers = parseAdvertiser(advs);

        advs = aSettings.getFullScreenBannerStatus();
        fullScreenBannerAdvertisers = parseAdvertiser(advs);

        advs = aSettings.getAnotherBannerStatus();
        anotherTypeBannerAdvertisers = parseAdvertiser(advs);

        advs = aSettings.getBackPressBannerStatus();
        backPressFSBannerAdvertisers = parseAdvertiser(advs);

        advs = aSettings.getRewardedBannerStatus();
        rewardedAdvertisers = parseAdvertiser(advs);
    }

    /**
     * Only the inline banner reacts to a rotation; the other slots are left alone.
     */
    public void changeOrientation() {
        BannerAdapter b = advertisers[IN_APP_BANNER];
        if (b != null)
            b.reloadInlineBanner();
    }

    /**
     * Destroys every adapter and empties every slot, so the next load builds a fresh adapter.
     */
    public void destroyAdvertiser() {
        for (int i = 0; i < advertisers.length; i++) {
            if (advertisers[i] != null)
                advertisers[i].destroyAd(2);
            advertisers[i] = null;
        }
    }

    // Splits the settings string into advertiser entries, each split into its fields
    private String[][] parseAdvertiser(String adverts) {
        String[][] mResult = null;
        // Null input, or a string of 10 characters or fewer, yields a null list.
        if (adverts != null && adverts.length() > 10) {
            // Pattern.quote is needed because split takes a regex and a bare "|" would match the
            // empty string and split between every character.
            String entries[] = adverts.split(Pattern.quote(NESTED_ARRAY_DELIMITER));
            mResult = new String[entries.length][];
            for (int i = 0; i < entries.length; i++) {
                mResult[i] = entries[i].split(Pattern.quote(ARRAY_DELIMITER));
            }
        }
        return mResult;
    }

    public boolean showFullScreenBanner() {
        if (advertisers[INTERSTITAL_BANNER] != null) {
            // The result is kept in shown, which is what cfsIfItWasShown checks before reloading.
            boolean shown = advertisers[INTERSTITAL_BANNER].showInterstitial(false);
            advertisers[INTERSTITAL_BANNER].shown = shown;
            return shown;
        }
        return false;
    }
    public boolean showRewardedAdd() {
        if (advertisers[REWARDED_ADD_BANNER] != null) {
            return advertisers[REWARDED_ADD_BANNER].showRewardedVideo();
        }
        return false;
    }

    /**
     * The requested flag takes the result of the show, so after one successful back-press display
     * later calls return false; nothing in this class clears that flag.
     */
    public boolean showFullScreenOnBackPressed() {
        if (advertisers[BACK_PRESS_INTERSTITAL] != null){
            if(advertisers[BACK_PRESS_INTERSTITAL].requested) return false;
            return advertisers[BACK_PRESS_INTERSTITAL].requested = advertisers[BACK_PRESS_INTERSTITAL].showInterstitial(true);
            }
        return false;
    }

    /**
     * Follows the same selection as cacheRewardedBanner for the inline list, then loads an inline
     * banner.
     */
    public void showInAppBanner(int requestId){
        if(smallBannerAdvertisers == null) return;
        int n = IN_APP_BANNER;
        BannerAdapter advertiser = null;

        String failedAdvs = alreadyFailedAdvertisers.get(requestId);
        if(failedAdvs != null){
            for(int i = 0; i < smallBannerAdvertisers.length; i++){
                String[] advItem = smallBannerAdvertisers[i];
                if(!failedAdvs.contains(advItem[0])){
                    advertiser = getAdvertiser(advItem, requestId, n);
                    break;
                }
            }
        }
        else{
            advertiser = getAdvertiser(smallBannerAdvertisers[0], requestId, n);
        }
        if(advertiser == null) {
            alreadyFailedAdvertisers.delete(requestId);
        }
        else{
            try{
                advertiser.loadInlineBanner(requestId);
            }
            catch(Exception e){
                e.printStackTrace();
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, n, advertiser);
            }
        }
    }

    /**
     * Callback for every load result, for both adapters reported by the network code and
     * exceptions caught by the load methods here.
     */
    public void onBannerRequestCompleted(int status, int requestId, int type, BannerAdapter a) {
        if (status == REQUEST_STATUS_FAILED) {
            // Remember the failed advertiser and fall back to the next one of this type
            String failedAdIds = alreadyFailedAdvertisers.get(requestId);
            boolean advertisingTypeChanged = false;
            String adId = a.networkName;
            if (failedAdIds == null)
                failedAdIds = adId;
            else {
                // A network that is already in the record stops the chain here, so the same
                // failure reported twice cannot retry forever.
                advertisingTypeChanged = failedAdIds.contains(adId);
                if (!advertisingTypeChanged) {
                    failedAdIds = failedAdIds + ARRAY_DELIMITER + adId;
                }
            }
            alreadyFailedAdvertisers.put(requestId, failedAdIds);

            if (advertisingTypeChanged) {
                return;
            }
            // The adapter currently in the slot is told about the change before the placement
            // retries.
            if (advertisers[type] != null)
                advertisers[type].onStateChanged(type);
            // Re-runs the load method of the failed type, which now skips every recorded network.
            switch (type) {
                case IN_APP_BANNER:
                    showInAppBanner(requestId);
                    break;
                case INTERSTITAL_BANNER:
                    cacheFullScreenBanner(requestId);
                    break;
                case ANOTHER_TYPE_BANNER:
                    showAnotherAdvertising(requestId);
                    break;
                case BACK_PRESS_INTERSTITAL:
                    cacheFullScreenBannerForBackPress(requestId);
                    break;
                case REWARDED_ADD_BANNER:
                    cacheRewardedBanner(requestId);
                    break;
            }
        } else {
            // Success clears the failed record, so the next request with this id starts again at
            // entry 0.
            alreadyFailedAdvertisers.delete(requestId);
            if (advertisers[type] != null) {
                boolean shouldAssignAdapter = true;
                // Same network as the slot holder: the existing adapter is kept and the reported
                // one is not stored.
                if (advertisers[type].networkName.equals(a.networkName)) {
                    shouldAssignAdapter = false;
                } else {
                    // Counts the slots holding this exact adapter object, including this slot, so
                    // the count is at least 1.
                    int nOfAdaptersWithGivenType = 0;
                    for (BannerAdapter adv : advertisers) {
                        if (adv == advertisers[type])
                            nOfAdaptersWithGivenType++;
                    }
                    // The old adapter is shared with another slot, so it is kept and the reported
                    // adapter is only notified; otherwise the old one is destroyed and replaced.
                    if (nOfAdaptersWithGivenType > 1) {
                        shouldAssignAdapter = false;
                        a.onStateChanged(type);
                    } else {
                        advertisers[type].destroyAd(1);
                    }

                }
                if (shouldAssignAdapter)
                    advertisers[type] = a;
            } else
                advertisers[type] = a;
        }
    }

    /**
     * Only the interstitial adapter writes anything into the saved state.
     */
    public void onSaveInstanceState(Bundle b) {
        if (advertisers[INTERSTITAL_BANNER] != null)
            advertisers[INTERSTITAL_BANNER].saveInstanceState(b);
    }

    public void setReward(int reward){
        this.reward = reward;
    }

    /**
     * Decrements first and returns the new value, so after setReward(3) successive calls return 2,
     * 1, 0 and then go negative.
     */
    public int useReward(){
        return --reward;
    }

    /**
     * Follows the same selection as cacheRewardedBanner for the other-type list, then loads a
     * primary banner.
     */
    public void showAnotherAdvertising(int requestId){
        if(anotherTypeBannerAdvertisers == null) return;
        int n = ANOTHER_TYPE_BANNER;
        BannerAdapter advertiser = null;

        String failedAdvs = alreadyFailedAdvertisers.get(requestId);
        if(failedAdvs != null){
            for(int i = 0; i < anotherTypeBannerAdvertisers.length; i++){
                String[] advItem = anotherTypeBannerAdvertisers[i];
                if(!failedAdvs.contains(advItem[0])){
                    advertiser = getAdvertiser(advItem, requestId, n);
                    break;
                }
            }
        }
        else{
            advertiser = getAdvertiser(anotherTypeBannerAdvertisers[0], requestId, n);
        }
        if(advertiser == null) {
            alreadyFailedAdvertisers.delete(requestId);
        }
        else{
            try{
                advertiser.loadPrimaryBanner(requestId);
            }
            catch(Exception e){
                e.printStackTrace();
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, requestId, n, advertiser);
            }
        }
    }

    /**
     * Returns the slot's adapter when its network matches field 0 of the entry, otherwise a new
     * adapter for that name; the new one is not put into the slot here.
     */
    private BannerAdapter getAdvertiser(String[] advItem, int requestId, int n){
        BannerAdapter advertiser = advertisers[n];
        // An adapter from a different network is destroyed and the slot cleared before the
        // replacement is built.
        if(advertiser != null && !advertiser.networkName.equals(advItem[0])){
            advertiser.destroyAd(3);
            advertisers[n] = null;
            advertiser = null;
        }
        // The name is compared with the AdNetworkNames values in a fixed order; a name that
        // matches none leaves advertiser null, which the caller treats as having no entry left.
        if (advertiser == null) {
            if(advItem[0].equals(ADVERTISER_ADMOB)){
                advertiser = new AdmobBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_STARTAPP)){
                advertiser = new StartAppBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_FLY_MOB)){
                advertiser = new StartAppBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_MOBDAY)){
                advertiser = new StartAppBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_SMAATO)){
                advertiser = new FlymobBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_MOPUB)){
                advertiser = new StartAppBanner(activity, advItem, this, advConstants);
            }
            else if(advItem[0].equals(ADVERTISER_AIRPUSH)){
                advertiser = new StartAppBanner(activity, advItem, this, advConstants);
            }
        }
        return advertiser;
    }
}
