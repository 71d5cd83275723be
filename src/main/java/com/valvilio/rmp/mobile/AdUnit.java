/*
 * Base state for one ad request: the ad type, keywords, custom targeting, refresh period and user
 * id, plus the provider, advertiser and price that a bid response fills in. fetchBids is the entry
 * point. It checks the configured host URL, the SDK context and network connectivity, reporting
 * each failure through the listener. It then asks the subclass for request parameters and starts a
 * BidFetcher, which it keeps as the current refresh task. cancelRefresh stops that task and
 * forgets it. equals and hashCode cover every field, including the mutable lists and the refresh
 * task.
 */
package com.valvilio.rmp.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Ad unit is the base abstract class for all ad units. It contains generic values and
 * logic those are used by different ad types.
 */
public abstract class AdUnit {
    protected AdType adType;
    private boolean suppressClickHandler = false;
    private boolean suppressImpressionHandler = false;
    protected ArrayList<String> keywords;
    protected ArrayList<String> customTargeting;
    /**
     * Passed to every BidFetcher. It is 0 by default, and fetchBids logs an auto-refresh run only
     * at 30000 or above.
     */
    protected int autoRefreshMillis;
    /**
     * The task started by the latest fetchBids call; it is reset to null when cancelled.
     */
    transient BidFetcher refreshTask;
    private String hostUrl;
    private String advertiser;
    private String provider;
    private String userId;
    /**
     * Boxed so that null can mean no price was parsed.
     */
    private Double ecpm;
    boolean videoEnabled;

    AdUnit(AdType adType) {
        this.adType = adType;
        this.autoRefreshMillis = 0;
        this.keywords = new ArrayList<>();
        this.customTargeting = new ArrayList<>();
    }

    /**
     * Returns {@link AdType} for this unit.
     */
    public AdType getAdType() {
        return adType;
    }

    /**
     * Handles the impression event for the given view. Does nothing by default.
     */
    public void handleImpression(View impressedView) {
    }

    /**
     * Handles the click event. Does nothing by default.
     */
    public void handleClicked() {
    }

    /**
     * Sets the user identifier.
     *
     * @param userId User identifier
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Enables playing video in the ad if an ad is available.
     *
     * @param videoEnabled Flag
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * Gets user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Whether the automatic click handler is suppressed.
     */
    public boolean getSuppressAutomaticClickHandler() {
        return suppressClickHandler;
    }

    /**
     * Sets whether a click event will be dispatched to an Ad view automatically.
     *
     * @param suppressClickHandler Pass {@code true} to suppress automatic click handler
     *                             and {@code false} otherwise
     */
    public void setSuppressAutomaticClickHandler(boolean suppressClickHandler) {
        this.suppressClickHandler = suppressClickHandler;
    }

    /**
     * Returns {@code true} if automatic impression handler is suppressed.
     */
    public boolean getSuppressAutomaticImpressionHandler() {
        return suppressImpressionHandler;
    }

    /**
     * Sets whether an impression event will be dispatched to an Ad view automatically.
     *
     * @param suppressImpressionHandler Pass {@code true} to suppress automatic impression handler
     *                                  and {@code false} otherwise
     */
    public void setSuppressAutomaticImpressionHandler(boolean suppressImpressionHandler) {
        this.suppressImpressionHandler = suppressImpressionHandler;
    }

    /**
     * Gets advertiser that created this ad.
     */
    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * Gets ad provider.
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Gets ecpm for ad, or null, if no data is available for this ad.
     */
    public Double getEcpm() {
        return ecpm;
    }

    final void setEcpm(Double ecpm) {
        this.ecpm = ecpm;
    }

    void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    final void setProvider(String provider) {
        this.provider = provider;
    }

    final void fetchBids(OnCompleteListener listener) {
        // The host URL is read from the global SdkConfig, not from this unit's hostUrl field.
        if (TextUtils.isEmpty(SdkConfig.getConfig().getHostUrl())) {
            LogUtil.e("Empty host url");
            listener.onComplete(ResultCode.INVALID_HOST_URL, null, null);
            return;
        } else {
            Context c = SdkConfig.getContext();
            // Each early exit reports exactly one ResultCode with null payloads and starts no
            // task.
            if (c == null) {
                listener.onComplete(ResultCode.INVALID_CONTEXT, null, null);
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnectionEstablished = true;
            // Connectivity is checked only when the service exists and ACCESS_NETWORK_STATE is
            // granted. Without that permission the request goes ahead as if the device were
            // online.
            if (cm != null
                    && c.checkCallingOrSelfPermission(
                    Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // A null active network means there is no connection at all.
                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    listener.onComplete(ResultCode.NETWORK_ERROR, null, null);
                    isConnectionEstablished = false;
                }
            }
            if (!isConnectionEstablished) {
                return;
            }
            //according to the ad type real model will provide corresponding request params
            RequestParams requestParams = buildRequestParams(listener);

            // The subclass receives the listener. A null result stops here with no further
            // callback from this method.
            if (requestParams == null) {
                return;
            }
            //set user id
            requestParams.setUserId(userId);

            // A new fetcher is created on every call and stored as the current task, which
            // cancelRefresh and pauseAdLoading stop. The one it replaces stops refreshing, while
            // an answer it still has out is delivered.
            if (refreshTask != null) {
                refreshTask.setRefreshMillis(0);
            }
            this.refreshTask = new BidFetcher();
            refreshTask.setRefreshMillis(autoRefreshMillis);
            refreshTask.setRequestParams(requestParams);
            refreshTask.setListener(listener);
            // Only the log message depends on the threshold; the fetcher receives the period
            // either way. For example, 0 logs a single fetch.
            if (autoRefreshMillis >= BidFetcher.MIN_REFRESH_MILLIS) {
                LogUtil.v("Start fetching bids with auto refresh millis: " + autoRefreshMillis);
            } else {
                LogUtil.v("Start a single fetching.");
            }

            refreshTask.start();

        }
    }

    /**
     * Adds user-configurable keyword for ad request.
     *
     * @param keyword User keyword
     */
    public void addUserKeyword(String keyword) {
        // Null and empty strings are ignored, and duplicates are kept.
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
    }

    /**
     * Adds user-configurable keywords for ad request.
     *
     * @param kws Keywords
     */
    public void addUserKeywords(String[] kws) {
        // A null array throws, and empty entries are skipped one by one.
        if (kws.length > 0) {
            for (String keyword : kws) {
                if (!TextUtils.isEmpty(keyword)) {
                    keywords.add(keyword);
                }
            }
        }
    }

    protected abstract RequestParams buildRequestParams(OnCompleteListener listener);

    /**
     * Returns the per-unit hostUrl field, which fetchBids does not read.
     */
    final String getHostUrl() {
        return hostUrl;
    }

    final void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdUnit adUnit = (AdUnit) o;

        // refreshTask is part of the comparison, so equality depends on the current fetch task as
        // well as on the configuration.
        if (autoRefreshMillis != adUnit.autoRefreshMillis) return false;
        if (suppressClickHandler != adUnit.suppressClickHandler) return false;
        if (suppressImpressionHandler != adUnit.suppressImpressionHandler) return false;
        if (videoEnabled != adUnit.videoEnabled) return false;
        if (adType != adUnit.adType) return false;
        if (!Objects.equals(keywords, adUnit.keywords)) return false;
        if (!Objects.equals(customTargeting, adUnit.customTargeting)) return false;
        if (!Objects.equals(refreshTask, adUnit.refreshTask)) return false;
        if (!Objects.equals(hostUrl, adUnit.hostUrl)) return false;
        if (!Objects.equals(advertiser, adUnit.advertiser)) return false;
        if (!Objects.equals(provider, adUnit.provider)) return false;
        if (!Objects.equals(userId, adUnit.userId)) return false;
        return Objects.equals(ecpm, adUnit.ecpm);

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier of 31, so changing
        // keywords, targeting or the refresh task changes the hash.
        int result = adType != null ? adType.hashCode() : 0;
        result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
        result = 31 * result + (customTargeting != null ? customTargeting.hashCode() : 0);
        result = 31 * result + autoRefreshMillis;
        result = 31 * result + (suppressClickHandler ? 1 : 0);
        result = 31 * result + (suppressImpressionHandler ? 1 : 0);
        result = 31 * result + (refreshTask != null ? refreshTask.hashCode() : 0);
        result = 31 * result + (hostUrl != null ? hostUrl.hashCode() : 0);
        result = 31 * result + (advertiser != null ? advertiser.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (ecpm != null ? ecpm.hashCode() : 0);
        result = 31 * result + (videoEnabled ? 1 : 0);
        return result;
    }
}
