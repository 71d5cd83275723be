/*
 * Requests one auction across every registered auction type and turns the winning markup into a
 * concrete banner or native ad unit. hybridUnit holds the supported auction types and builds the
 * request. loadAd fetches bids through it. handleAdResponse then reads the returned markup, builds
 * a BannerAdUnit or NativeAdUnit, picks the view binder registered for that type, caches the unit
 * and reports it to the listener. After a successful load, adUnit points at the new concrete unit
 * instead of hybridUnit, while the keyword, targeting, user and refresh setters keep writing to
 * hybridUnit. Auction types should be added before loadAd, because the request is built from them.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valvilio.rmp.mobile.auctiontype.AuctionType;
import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.auctiontype.NativeAuctionType;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

/**
 * Class for retrieving Ads that may resolve to a variety of different {@link AdType}s.
 */
public class HybridAd extends AdModel<AdUnit> {
    /**
     * The main object containing ad information that may represent a variety of different auction types.
     */
    private HybridAdUnit hybridUnit;
    /**
     * Mapping of all the View Binders; Banner and Native.
     */
    private HashMap<AdType, AdViewBinder> viewBinders = new HashMap<>();
    /**
     * This ad's spot id.
     */
    private final String adspotId;

    /**
     * Create a HybridAd instance
     *
     * @param context  context of the current activity.
     * @param adspotId The adspot id.
     */
    public HybridAd(Context context, String adspotId) {
        super(context);
        this.adspotId = adspotId;
        hybridUnit = new HybridAdUnit(adspotId);
        // Until a response is handled, adUnit and hybridUnit are the same object. Bids are always
        // fetched through hybridUnit, whose request covers every auction type.
        adUnit = hybridUnit;
    }

    /** Handle the click of the inner ad element */
    private void handleClick(View view) {
        // Both fields are read into locals once, so the unit's own click handling, the null check
        // and the callback use the same references.
        AdUnit adUnit = this.adUnit;
        AdListener adListener = this.adListener;
        if (!adUnit.getSuppressAutomaticClickHandler()) {
            adUnit.handleClicked();
        }
        if (adListener != null) {
            adListener.onAdClicked(adUnit);
        }
    }

    /**
     * Allows the addition of support for whatever type of auction this AdModel should support.
     *
     * @param at AuctionType object to be added to this AdModel
     */
    public void addSupportedAuctionType(AuctionType at) {
        hybridUnit.addAuctionType(at);
    }

    /**
     * Allows the removal of support for an AuctionType of the given {@link AdType} for this AdModel
     *
     * @param type the AdType corresponding to the AuctionType to be removed
     */
    public void removeSupportedAuctionType(AdType type) {
        hybridUnit.removeAuctionType(type);
    }

    public void loadAd() {
        OnCompleteListener onCompleteListener =
                (result, jsonObject, returnedAlternatives) -> {
                    if (result != ResultCode.SUCCESS) {
                        // The failing code is recorded in RsspResultKeeper before the listener is
                        // notified.
                        RsspResultKeeper.getInstance().setErrorCode(result);
                        notifyAdFailed("Failed Fetching Demand - Result Code: " + result.toString(), ERROR_CODE_NETWORK_ERROR);
                        return;
                    }

                    handleAdResponse(jsonObject);
                };

        // A repeat call while the model is active does nothing. activate runs before the fetch, so
        // a second call made before the response arrives is ignored as well.
        if (!this.isActive()) {
            this.activate();

            // Clears the recorders from an earlier ad so that impressions are tracked afresh for
            // the next one.
            this.impressionRecorders.clear();
            fetchBids(onCompleteListener);
        }
    }

    @Override
    public void attachViewForInteraction(View view) {
        super.attachViewForInteraction(view);
        // Clicks on the attached view go through handleClick with whatever adUnit holds at click
        // time, which is the concrete unit after a successful load.
        view.setOnClickListener(this::handleClick);
    }

    @Override
    public void destroy() {
        super.destroy();
        // hybridUnit is null after this, so getAuctionTypes and handleAdResponse must not run on a
        // destroyed ad.
        if (hybridUnit != null) hybridUnit.cancelRefresh();
        hybridUnit = null;

        for (AdType key : viewBinders.keySet()) {
            viewBinders.put(key, null);
        }
        viewBinders.clear();
    }

    /**
     * Fetches bids through the hybrid unit, which holds the auction types and the adspot id, also
     * after a load has pointed adUnit at the unit it resolved to.
     */
    final void fetchBids(OnCompleteListener listener) {
        hybridUnit.fetchBids(listener);
    }

    @Override
    public void pauseAdLoading() {
        super.pauseAdLoading();
        // After a load adUnit is the resolved unit, while the refresh runs on hybridUnit.
        hybridUnit.cancelRefresh();
    }

    /**
     * Runs one of AdModel's option setters on hybridUnit, which builds every request, also after a
     * load has pointed adUnit at the unit it resolved to.
     */
    private void onHybridUnit(Runnable setter) {
        AdUnit loaded = adUnit;
        adUnit = hybridUnit;
        try {
            setter.run();
        } finally {
            adUnit = loaded;
        }
    }

    @Override
    public void setUserId(String userId) {
        onHybridUnit(() -> super.setUserId(userId));
    }

    @Override
    public void setAutoRefreshPeriodMillis(int periodMillis) {
        onHybridUnit(() -> super.setAutoRefreshPeriodMillis(periodMillis));
    }

    @Override
    public void addKeyword(String json) {
        onHybridUnit(() -> super.addKeyword(json));
    }

    @Override
    public void removeKeyword(String key) {
        onHybridUnit(() -> super.removeKeyword(key));
    }

    @Override
    public void clearKeywords() {
        onHybridUnit(super::clearKeywords);
    }

    @Override
    public void addCustomTargeting(String key, String value) {
        onHybridUnit(() -> super.addCustomTargeting(key, value));
    }

    @Override
    public void clearCustomTargeting() {
        onHybridUnit(super::clearCustomTargeting);
    }

    final HashMap<AdType, AuctionType> getAuctionTypes() {
        return hybridUnit.getAuctionTypes();
    }

    @Override
    public void registerViewBinder(AdViewBinder aViewBinder) {
        // Only banner and native binders are kept and any other binder type is ignored. A second
        // binder of the same kind replaces the first.
        if (aViewBinder instanceof BannerAdViewBinder) {
            viewBinders.put(AdType.BANNER, aViewBinder);
        } else if (aViewBinder instanceof NativeAdViewBinder) {
            viewBinders.put(AdType.NATIVE, aViewBinder);
        }
    }

    @Override
    final protected void trackImpression() {
        AdListener adListener = this.adListener;
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    final protected void handleAdResponse(JsonObject jsonObject) {
        // Without a listener the response is dropped: no unit is built, cached or assigned to
        // adUnit.
        if (adListener == null) {
            return;
        }

        AdType adType = AdType.BANNER;
        AdUnit hybridAdUnit = null;
        try {
            String adMarkup = getAdMarkup(jsonObject);
            // Markup starting with '{' is taken as native JSON assets, and anything else as banner
            // markup. An empty markup string makes charAt throw, and the outer catch turns that
            // into onAdFailed(ERROR_CODE_INTERNAL_ERROR).
            if (adMarkup.charAt(0) == '{') {
                adType = AdType.NATIVE;
            } else {
                adType = AdType.BANNER;
            }

            if (adType == AdType.BANNER) {
                BannerAuctionType bannerAuctionType = (BannerAuctionType) hybridUnit.getAuctionTypes().get(adType);
                if (bannerAuctionType != null) {
                    // sizes is a set, so which size goes to the constructor depends on iteration
                    // order. Every size, including that first one, is then passed to addSize. With
                    // 320x50 and 300x250, the unit is created with one of them and receives both
                    // through addSize. An empty set leaves hybridAdUnit null, which ends in the
                    // "failed to load" exception below.
                    for (AdSize size : bannerAuctionType.getSizes()) {
                        if (hybridAdUnit == null) {
                            hybridAdUnit = new BannerAdUnit("", size.getWidth(), size.getHeight());
                        }

                        ((BannerAdUnit) hybridAdUnit).addSize(size.getWidth(), size.getHeight());
                    }

                    // For banners, the raw markup is stored as the unit's host URL.
                    if (hybridAdUnit != null) hybridAdUnit.setHostUrl(adMarkup);
                } else {
                    // Banner markup with no banner auction type registered is reported as a
                    // failure instead of being shown.
                    throw new Exception("Invalid ad type returned from auction");
                }
            } else if (adType == AdType.NATIVE) {
                NativeAuctionType nativeAuctionType = (NativeAuctionType) hybridUnit.getAuctionTypes().get(adType);
                if (nativeAuctionType != null) {
                    JsonObject assets;
                    try {
                        // A native parse error is logged and leaves hybridAdUnit null, so it also
                        // ends in the failure branch below rather than escaping.
                        assets = new JsonParser().parse(adMarkup).getAsJsonObject();
                        hybridAdUnit = new NativeAdUnit(context, adspotId);
                        ((NativeAdUnit) hybridAdUnit).setNativeRequest(nativeAuctionType.getNativeRequest());
                        ((NativeAdUnit) hybridAdUnit).parseAdMarkup(assets);
                    } catch (JsonParseException e) {
                        Log.e("JSONException", "Error getting native ad object from ad markup for hybrid ad");
                        hybridAdUnit = null;
                    }
                } else {
                    throw new Exception("Invalid ad type returned from auction");
                }
            }

            if (hybridAdUnit != null) {
                /**
                 * Apply bid details to the ad unit
                 */
                applyBidDetails(jsonObject, hybridAdUnit);

                // The matching binder replaces viewBinder only when one was registered; otherwise
                // the existing viewBinder is kept.
                if (viewBinders.get(adType) != null) {
                    viewBinder = viewBinders.get(adType);
                }
                
                RsspResultKeeper.getInstance().setCache(hybridAdUnit, adspotId);
                adListener.onAdLoaded(hybridAdUnit);
                // adUnit switches from the hybrid unit to the concrete one after onAdLoaded, so
                // clicks and later calls act on the loaded ad.
                adUnit = hybridAdUnit;
            } else {
                throw new Exception("Ad unit failed to load");
            }
        } catch (Exception e) {
            Log.e("RakutenAdvertisingAds", "Error loading hybrid adunit: " + e.getMessage());
            RsspResultKeeper.getInstance().setErrorCode(ResultCode.INVALID_AD_OBJECT);
            // Every failure in this method, including bad casts and parse errors, reaches the
            // listener as onAdFailed(ERROR_CODE_INTERNAL_ERROR) with INVALID_AD_OBJECT recorded.
            adListener.onAdFailed(ERROR_CODE_INTERNAL_ERROR);
        }
    }
}
