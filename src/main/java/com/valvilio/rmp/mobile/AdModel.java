/*
 * Holds one typed ad unit together with the listeners, view binder and per-unit impression
 * recorders that a concrete ad model needs, and copies OpenRTB bid-response details into that
 * unit. The static helpers always read the first bid of the first seatbid, and applyBidDetails
 * copies the bidder, the price and the first advertiser domain into the unit. The keyword,
 * targeting, video, user and refresh calls all write through to adUnit, which must be assigned
 * before they run because they dereference it. The active flag and the unit's refreshTask control
 * auto-refresh: activate sets the flag, pauseAdLoading clears it and cancels the task, and destroy
 * cancels the refresh and releases every recorder.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.integrations.TrackingOption;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.listeners.ProviderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base abstract model for all ads. It defines common methods and params that can be used
 * by different ad-types (note, that you should use subclasses of this class for actually request ads).
 */
public abstract class AdModel<T extends AdUnit> {
    /**
     * Code returned when problems with SDK.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    /**
     * Code returned when request is invalid.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * Code returned when there are problems with network connection.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /**
     * Code returned when no ad available.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * The context, adListener and viewBinder fields are all set to null by destroy.
     */
    protected transient Context context;
    protected transient AdListener<T> adListener;
    private transient ProviderListener providerListener;

    protected transient AdViewBinder<T> viewBinder;
    /**
     * Every delegating setter below requires this to be non-null, and destroy sets it to null.
     */
    protected T adUnit;

    /**
     * Map that caches {@link ImpressionRecorder} instances per ad unit.
     */
    protected transient HashMap<AdUnit, ImpressionRecorder> impressionRecorders;
    /**
     * Outside the constructor this is read and written only while holding this object's monitor.
     */
    private boolean active;
    /**
     * The list that getTrackingOptions returns directly, so callers get this same instance rather
     * than a copy.
     */
    private ArrayList<TrackingOption> trackingOptions;

    AdModel(Context context) {
        this.context = context;
        this.impressionRecorders = new HashMap<>();
        active = false;
        trackingOptions = new ArrayList<>();
    }

    /**
     * This method retrieves bid html from OpenRTB
     */
    protected static String getAdMarkup(JsonObject rtbBidResponse) {
        // An empty seatbid or bid array makes get(0) throw, and a missing adm field gives a null
        // primitive, which then throws NullPointerException.
        JsonObject bidJson = rtbBidResponse.getAsJsonArray("seatbid").get(0)
            .getAsJsonObject().getAsJsonArray("bid").get(0).getAsJsonObject();
        return bidJson.getAsJsonPrimitive("adm").getAsString();
    }

    protected static String getCacheUrl(JsonObject rtbBidResponse) {
        JsonObject bidJson = rtbBidResponse.getAsJsonArray("seatbid").get(0)
            .getAsJsonObject().getAsJsonArray("bid").get(0).getAsJsonObject();
        // Follows the path bid.ext.prebid.cache.url, and every level on that path must exist or
        // the chain throws.
        return bidJson.getAsJsonObject("ext").getAsJsonObject()
                .getAsJsonObject("prebid").getAsJsonObject("cache").getAsJsonObject().getAsJsonPrimitive("url").getAsString();
    }

    protected static void applyBidDetails(JsonObject rtbBidResponse, AdUnit adUnit) {
        //setup bidder
        String bidder = "";
        JsonObject seatbid = rtbBidResponse.getAsJsonArray("seatbid").get(0).getAsJsonObject();
        // The seatbid-level ext.bidder is preferred. Otherwise the first bid's
        // ext.prebid.targeting.hb_bidder is used, and that bid must have ext.prebid. If the key is
        // absent there too, the provider is set to an empty string.
        if (seatbid.has("ext") && seatbid.getAsJsonObject("ext").has("bidder")) {
            JsonObject ext = seatbid.getAsJsonObject("ext");
            bidder = ext.getAsJsonPrimitive("bidder").getAsString();
        } else {
            JsonObject bid = seatbid.getAsJsonArray("bid").get(0).getAsJsonObject();
            JsonObject ext = bid.getAsJsonObject("ext").getAsJsonObject("prebid");
            JsonObject targeting = ext.getAsJsonObject("targeting");
            if (targeting.has("hb_bidder")) {
                bidder = targeting.getAsJsonPrimitive("hb_bidder").getAsString();
            }
        }
        adUnit.setProvider(bidder);

        //setup ecpm
        Double ecpm = null;
        // If the price is missing or fails to parse, the unit gets a null ecpm, which getEcpm
        // reports as no data.
        try {
            ecpm = rtbBidResponse.getAsJsonArray("seatbid").get(0).getAsJsonObject().getAsJsonArray("bid").get(0).getAsJsonObject().getAsJsonPrimitive("price").getAsDouble();
        } catch (RuntimeException e) {
            LogUtil.e("MobileAdsSdk", "JSONException parsing ecpm");
        }
        adUnit.setEcpm(ecpm);

        //setup advertiser
        ArrayList<String> advertisers = new ArrayList<>();
        // adomain may be absent, in which case getAsJsonArray returns null and no advertiser is
        // set.
        JsonArray jsonDomains = rtbBidResponse.getAsJsonArray("seatbid").get(0).getAsJsonObject().getAsJsonArray("bid").get(0).getAsJsonObject().getAsJsonArray("adomain");
        if (jsonDomains != null) {
            for (int j = 0; j < jsonDomains.size(); j++) {
                advertisers.add(jsonDomains.get(j).getAsString());
            }
        }
        // Only the first domain is kept. For example, ["x", "y"] sets the advertiser to x, and an
        // empty list leaves the previous advertiser unchanged.
        Iterator<String> it = advertisers.iterator();
        if(it.hasNext()){
            adUnit.setAdvertiser(it.next());
        }
    }

    /**
     * Sets an {@link AdListener}.
     */
    public void setAdListener(AdListener<T> adListener) {
        this.adListener = adListener;
    }

    /**
     * Gets tracking options.
     */
    public List<TrackingOption> getTrackingOptions() {
        return trackingOptions;
    }

    final void addTrackingOption(TrackingOption trackingOption) {
        this.trackingOptions.add(trackingOption);
    }

    /**
     * Gets a {@link ProviderListener}.
     */
    public ProviderListener getProviderListener() {
        return providerListener;
    }

    final void setProviderListener(ProviderListener providerListener) {
        this.providerListener = providerListener;
    }

    final synchronized boolean isActive() {
        return active;
    }

    /**
     * Sets user identifier
     *
     * @param userId User identifier
     */
    public void setUserId(String userId) {
        adUnit.setUserId(userId);
    }

    /**
     * Enable playing video in the ad (if it is avail)
     *
     * @param enable Flag
     */
    public void enableVideo(boolean enable) {
        adUnit.setVideoEnabled(enable);
    }

    /**
     * Attaches the view to an {@link ImpressionRecorder} associated with the specific {@link AdUnit}
     *
     * @param view The {@link View}.
     */
    public void attachViewForInteraction(View view) {
        // The view argument is used only when no recorder is yet cached for the current unit;
        // later calls reuse the existing recorder.
        ImpressionRecorder imp;
        if (impressionRecorders.containsKey(adUnit)) {
            imp = impressionRecorders.get(adUnit);
        } else {
            imp = new ImpressionRecorder(context, view, 0);
            impressionRecorders.put(adUnit, imp);
        }
        // When the view becomes visible, the unit handles the impression first and then the
        // subclass's trackImpression runs.
        imp.recordImpressionWhenVisible((v -> {
            adUnit.handleImpression(v);
            trackImpression();
        }));
    }

    /**
     * Attaches the view to an {@link ImpressionRecorder} associated with the specific {@link AdUnit}
     *
     * @param view     The {@link View}.
     * @param listener Custom impression listener. For example assign some action for impression event
     */
    public void attachViewForInteraction(View view, ImpressionRecorder.ImpressionListener listener) {
        ImpressionRecorder imp;
        // Uses the same caching as the one-argument form, but the caller's listener takes the
        // place of the unit's impression handling and trackImpression.
        if (impressionRecorders.containsKey(adUnit)) {
            imp = impressionRecorders.get(adUnit);
        } else {
            imp = new ImpressionRecorder(context, view, 0);
            impressionRecorders.put(adUnit, imp);
        }
        imp.recordImpressionWhenVisible(listener);
    }

    /**
     * The {@link AdViewBinder} is used to register native and video ads assets with
     * respective widgets in the ad view.
     *
     * @param viewBinder An {@link AdViewBinder}
     */
    public void registerViewBinder(AdViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    /**
     * Creates a {@link View} that contains all the native or video assets required for building
     * the native or video ad, using the registered {@link AdViewBinder}, and attaches it for
     * impression tracking.
     *
     * @param adUnit An {@link AdUnit}
     * @return The ad view, or {@code null} if the unit or the binder is missing.
     */
    public View renderAdView(T adUnit) {
        View adView = null;
        if ((adUnit != null) && (this.viewBinder != null)) {
            adView = this.viewBinder.createView(context, adUnit);
            // Every view created here is attached with the default impression handling, which also
            // triggers trackImpression.
            attachViewForInteraction(adView);
        }
        return adView;
    }

    /**
     * Stops auto refreshing {@link AdModel}.
     */
    public void pauseAdLoading() {
        // The flag is changed under the lock, but the refresh task is cancelled outside it.
        synchronized (this) {
            this.active = false;
        }
        AdUnit adUnit = this.adUnit;
        LogUtil.v("Stopping auto refresh...");
        // Same steps as AdUnit.cancelRefresh: cancel the task, then drop the reference to it.
        BidFetcher refreshTask = adUnit.refreshTask;
        if (refreshTask != null) {
            refreshTask.cancel();
            adUnit.refreshTask = null;
        }
    }

    final synchronized void activate() {
        this.active = true;
    }

    /**
     * Whether this ad should be periodically refreshed. 30 seconds is the lowest allowable refresh interval.
     *
     * @param periodMillis the time interval at which this ad should refresh, in milliseconds
     */
    public void setAutoRefreshPeriodMillis(int periodMillis) {
        AdUnit adUnit = this.adUnit;
        // Values below 30000 are rejected with a warning and the previous period stays. For
        // example, 15000 changes nothing, while 60000 is stored and also pushed to any running
        // refresh task.
        if (periodMillis < BidFetcher.MIN_REFRESH_MILLIS) {
            LogUtil.w("periodMillis less then:30000");
        } else {
            adUnit.autoRefreshMillis = periodMillis;
            BidFetcher refreshTask = adUnit.refreshTask;
            if (refreshTask!=null) refreshTask.setRefreshMillis(periodMillis);
        }
    }

    /**
     * Adds a user-configurable keyword.
     *
     * @param json Keyword to add
     */
    public void addKeyword(String json) {
        adUnit.addUserKeyword(json);
    }

    /**
     * Removes a user-configurable keyword.
     *
     * @param key  Keyword to remove
     */
    public void removeKeyword(String key) {
        AdUnit adUnit = this.adUnit;

        List<String> keywordsToRemove = new ArrayList<>();
        // Matches are collected first and removed afterwards, so the list is not modified while it
        // is being iterated. Every duplicate equal to key is removed, and key must be non-null
        // because key.equals is called on it.
        for (String keyword : adUnit.keywords) {
            if (key.equals(keyword))
                keywordsToRemove.add(key);
        }
        adUnit.keywords.removeAll(keywordsToRemove);
    }

    /**
     * Removes all user configurable keywords, if any exist.
     */
    public void clearKeywords() {
        adUnit.keywords.clear();
    }

    /**
     * Adds a custom targeting key-value pair
     *
     * @param key A custom targeting key
     * @param value A custom targeting value
     */
    public void addCustomTargeting(String key, String value) {
        AdUnit adUnit = this.adUnit;
        // A null or empty key or value is silently dropped. Otherwise the pair is stored as a
        // single string; for example, ("age", "30") adds age=30.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            adUnit.customTargeting.add(key + "=" + value);
        }
    }

    /**
     * Adds single custom targeting key and multiple values pairs
     *
     * @param key A custom targeting key
     * @param values Values for this targeting key
     */
    public void addCustomTargeting(String key, String... values) {
        // Each value goes through the two-argument overload, so empty values are skipped one at a
        // time.
        for (String value : values) {
            addCustomTargeting(key, value);
        }
    }

    /**
     * Clear all custom targeting
     */
    public void clearCustomTargeting() {
        adUnit.customTargeting.clear();
    }

    /**
     * When you don't want to use this model any more you should call this method in order to
     * release used resources.
     */
    public void destroy() {
        // The unit's refresh is cancelled before the references are dropped, so no fetch keeps
        // running for a destroyed model.
        if (adUnit != null) {
            adUnit.cancelRefresh();
        }
        this.adUnit = null;
        this.context = null;
        this.adListener = null;
        this.viewBinder = null;
        // Every recorder is released before the map is cleared. The map itself stays allocated, so
        // it is still usable after destroy.
        for (ImpressionRecorder imp : this.impressionRecorders.values()) {
            imp.release();
        }
        this.impressionRecorders.clear();
    }

    /**
     * Called after an impression of the attached view has been handled.
     */
    protected abstract void trackImpression();

    /**
     * Every failure is logged, but the listener is called only when one is set.
     */
    final void notifyAdFailed(String message, int errorCode) {
        LogUtil.e("MobileAdsSdk","Ad failed to load: " + message);
        if (adListener != null) {
            adListener.onAdFailed(errorCode);
        }
    }
}
