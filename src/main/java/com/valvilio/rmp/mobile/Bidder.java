/*
 * Runs a bid request for one ad unit through a HybridAd, then asks a mediation Adapter to load an
 * ad, passing the winning price as an "ecpm" targeting value. Callers build BidderAdOptions with
 * Bidder.Builder, set an Adapter, then call loadAd. loadAd copies the options onto the HybridAd
 * and then either reuses a HYBRID result cached in the shared RsspResultKeeper or fetches new
 * bids, handled in onAuctionResult. Both paths end in loadFromAdapter, which chooses native,
 * banner plus native, or banner loading. Events from the HybridAd are forwarded to the adapter's
 * listener and to this Bidder's listener.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.auctiontype.AuctionType;
import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.auctiontype.NativeAuctionType;
import com.valvilio.rmp.mobile.integrations.Adapter;
import com.valvilio.rmp.mobile.integrations.TrackingOption;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.listeners.ProviderListener;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Runs an auction for an ad unit and passes the resulting eCPM on to an adapter
 */
public class Bidder {

    /**
     * Created in the constructor and set to null by destroy. The loading and state methods use it
     * without a null check, so they are not to be called after destroy.
     */
    private HybridAd hybridAd;
    private final String adUnitId;
    private final RsspResultKeeper resultKeeper;
    /**
     * Must be set through setAdapter before any load completes. loadFromAdapter and the failure
     * and impression callbacks call it without a null check.
     */
    private Adapter adapter;
    private AdListener<AdUnit> adListener;

    /**
     * Creates a bidder for the given ad unit
     * @param context Context used by the ad
     * @param adUnitId Ad Unit ID
     */
    public Bidder(Context context, String adUnitId) {
        hybridAd = new HybridAd(context, adUnitId);
        this.adUnitId = adUnitId;
        this.resultKeeper = RsspResultKeeper.getInstance();
        // The HybridAd listener is installed once here. It reads adapter and adListener only when
        // an event arrives, so both may be set after construction.
        configureAdListener();
    }

    /**
     * Set an ad listener used for events triggered by the bidder
     * @param adListener Ad listener
     */
    public void setAdListener(AdListener<AdUnit> adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        if(hybridAd != null) {
            hybridAd.destroy();
            hybridAd = null;
        }
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    public boolean adLoadingEnabled() {
        // Reports the same active flag that loadAd checks before starting a fetch.
        return hybridAd.isActive();
    }

    public void stopAdLoading() {
        hybridAd.pauseAdLoading();
    }

    /**
     * Sets the global ad refresh amount for this instance of Bidder in millis
     *
     * @param refreshIntervalMillis the number of milliseconds to wait before retrying an ad request after this one
     */
    public void setAdRefreshMillis(int refreshIntervalMillis) {
        hybridAd.setAutoRefreshPeriodMillis(refreshIntervalMillis);
    }

    /**
     * Loads the ad into the given adapter
     *
     * @param adOptions Valid BidderAdOptions
     */
    public void loadAd(BidderAdOptions adOptions) {
        // Passes refresh as false, so a cached HYBRID result is used whenever one exists.
        loadAd(adOptions, false);
    }

    /**
     * Loads the ad into the given adapter
     *
     * @param adOptions Valid BidderAdOptions
     * @param refresh   Whether to ignore a cached bid and request a new one
     */
    public void loadAd(BidderAdOptions adOptions, boolean refresh) {

        // set hybridAd ad types
        for (AuctionType at : adOptions.getAuctionTypes()) {
            // Auction types, keywords, targeting and tracking options are added to the HybridAd on
            // every call. Nothing here removes those from earlier calls.
            hybridAd.addSupportedAuctionType(at);
        }

        // set hybridAd user keywords
        for (String kw : adOptions.getUserKeywords()) {
            // getUserKeywords yields the keywords from withRequestUserKeyword, which go into the
            // bid request. Keywords from withAdapterKeyword reach only the adapter, through
            // getKeywords.
            hybridAd.addKeyword(kw);
        }


        // set hybridAd custom targeting
        for (String key : adOptions.customTargeting.keySet()) {
            // A comma-separated value becomes one targeting entry per part, with spaces around the
            // commas trimmed. For example, "a, b ,c" adds a, b and c under the same key. A null
            // value in the map throws here.
            String value = Objects.requireNonNull(adOptions.customTargeting.get(key));
            if (value.contains(",")) {
                String[] noWhitespace = Objects.requireNonNull(adOptions.customTargeting.get(key)).split("\\s*,\\s*");
                List<String> customTargetingValue = new ArrayList<>(Arrays.asList(noWhitespace));
                for (String val : customTargetingValue) {
                    hybridAd.addCustomTargeting(key, val);
                }
            } else {
                hybridAd.addCustomTargeting(key, adOptions.customTargeting.get(key));
            }
        }

        // set supported tracking options
        for (TrackingOption to : adOptions.trackingOptions) {
            hybridAd.addTrackingOption(to);
        }

        // set provider listener
        hybridAd.setProviderListener(adOptions.providerListener);

        // set app user id
        hybridAd.setUserId(adOptions.appUserId);

        // A cached HYBRID unit is reused unless refresh is true. Before the adapter is asked, the
        // cached unit and this HybridAd become the keeper's current unit and model.
        if (resultKeeper.hasCache(AdType.HYBRID, adUnitId) && !refresh) {
            AdUnit cachedHybridAdUnit = resultKeeper.getCache(AdType.HYBRID, adUnitId);
            resultKeeper.setAdUnit(cachedHybridAdUnit);
            resultKeeper.setAdModel(hybridAd);
            try {
                Double hybridEcpm = cachedHybridAdUnit.getEcpm();
                LogUtil.d("MED_Bidder", "loadAd(); resultKeeper has AdType.HYBRID; ecpm = " + hybridEcpm);
                // A null eCPM fails when unboxed into the double parameter. Like any exception
                // here, it retries the adapter load with eCPM 0.
                loadFromAdapter(adOptions, hybridEcpm);

            } catch (Exception exception) {
                LogUtil.w("MED_Bidder", "loadAd(); " + exception);
                loadFromAdapter(adOptions, 0);
            }
        } else {
            LogUtil.d("MED_Bidder", "loadAd(); resultKeeper DOESN'T AdType.HYBRID");
            // If a fetch is already running, the call returns after updating the options, with no
            // second fetch and no adapter load.
            if (hybridAd.isActive()) {
                return;
            }
            hybridAd.activate();
            // Impression recorders from the last ad are cleared before fetching, the same order
            // BannerAd.loadAd follows.
            hybridAd.impressionRecorders.clear();
            hybridAd.fetchBids((resultCode, jsonBody, headers) -> onAuctionResult(adOptions, resultCode, jsonBody, headers));
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    private void configureAdListener() {
        // Forwards HybridAd events. A loaded ad becomes the shared keeper's current unit and is
        // cached under this ad unit ID, which later lets loadAd take its cached branch.
        hybridAd.setAdListener(new AdListener<AdUnit>() {
            @Override
            public final void onAdLoaded(AdUnit ad) {
                resultKeeper.setAdUnit(ad);
                resultKeeper.setCache(ad, adUnitId);

                // pass through the event
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }

            // Failures and impressions go to the adapter's listener first, then to this Bidder's
            // listener. Clicks go only to this Bidder's listener.
            @Override
            public final void onAdFailed(int errorCode) {
                // pass through the event
                if (adapter.getAdListener() != null) {
                    adapter.getAdListener().onAdFailed(errorCode);
                }

                if (adListener != null) {
                    adListener.onAdFailed(errorCode);
                }
            }

            @Override
            public final void onAdImpression() {
                // pass through the event
                if (adapter.getAdListener() != null) {
                    adapter.getAdListener().onAdImpression();
                }

                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            @Override
            public final void onAdClicked(AdUnit ad) {
                // pass through the event
                if (adListener != null) {
                    adListener.onAdClicked(ad);
                }
            }
        });

    }

    private void onAuctionResult(BidderAdOptions adOptions, ResultCode resultCode, JsonObject jsonBody,
            HashMap<String, String> headers) {

        // On success the response is handed to the HybridAd and recorded as the keeper's current
        // unit and model before the price is read.
        if (resultCode == ResultCode.SUCCESS) {
            // set hybridAd JSON
            hybridAd.handleAdResponse(jsonBody);

            // set resultKeeper data
            resultKeeper.setAdUnit(hybridAd.adUnit);
            resultKeeper.setAdModel(hybridAd);

            double ecpm = 0;

            try {
                // The price of the first bid in the first seat is used as the eCPM. For
                // {"seatbid":[{"bid":[{"price":1.5}]}]} it is 1.5. A bid without a usable price
                // leaves it at 0, as for a failed auction.
                ecpm = jsonBody
                        .getAsJsonArray("seatbid")
                        .get(0).getAsJsonObject()
                        .getAsJsonArray("bid")
                        .get(0).getAsJsonObject()
                        .getAsJsonPrimitive("price")
                        .getAsDouble();
            } catch (RuntimeException e) {
                LogUtil.e("RakutenAdvertisingAds", "JSONException parsing ecpm");
            }

            loadFromAdapter(adOptions, ecpm);

        } else {
            // A failed auction records its error code and still loads through the adapter, with
            // eCPM 0.
            resultKeeper.setErrorCode(resultCode);
            loadFromAdapter(adOptions, 0);
        }
    }

    private void loadFromAdapter(BidderAdOptions adOptions, double eCPM) {

        // The price is written with two decimals and a period as separator, whatever the device
        // locale: 1.456 becomes "1.46" and 0 becomes "0.00". It overwrites any "ecpm" key the
        // caller set and stays in the options map for later loads.
        adOptions.customTargeting.put("ecpm", String.format(Locale.US, "%.2f", eCPM));

        HashMap<AdType, AuctionType> auctionTypes = hybridAd.getAuctionTypes();

        // Native alone loads a native ad. A banner type loads banners, adding native when both are
        // present. With neither type nothing is loaded.
        if (auctionTypes.containsKey(AdType.NATIVE) && !auctionTypes.containsKey(AdType.BANNER)) {
            // load native
            adapter.loadNativeAd(
                    adOptions.getKeywords(),
                    adOptions.customTargeting,
                    adOptions.customNativeId);

        } else if (auctionTypes.containsKey(AdType.BANNER)) {

            // get accepted AdSizes
            BannerAuctionType bannerAuctionType = (BannerAuctionType) auctionTypes.get(AdType.BANNER);
            // The size set is copied into an array for the adapter, in the set's iteration order.
            HashSet<AdSize> sizeHashSet = Objects.requireNonNull(bannerAuctionType).getSizes();
            AdSize[] sizeArray = new AdSize[sizeHashSet.size()];
            sizeHashSet.toArray(sizeArray);

            if (auctionTypes.containsKey(AdType.NATIVE)) { // load banner + native

                adapter.loadBannerNativeAd(
                        adOptions.getKeywords(),
                        adOptions.customTargeting,
                        adOptions.customNativeId,
                        sizeArray);

            } else { // load banner only
                adapter.loadBannerAd(
                        adOptions.getKeywords(),
                        adOptions.customTargeting,
                        sizeArray);
            }
        }
    }

    /**
     * Collects options and builds BidderAdOptions. build hands over its own sets and map rather
     * than copies, so keywords or targeting added to the builder afterwards also appear in options
     * already built. The tracking options are copied.
     */
    public static class Builder {

        private Native.Builder nativeBuilder = null;
        private final HashSet<AdSize> adSizes = new HashSet<>();
        private final HashSet<String> adapterKeywords = new HashSet<>();
        private final HashSet<String> requestUserKeywords = new HashSet<>();
        private final HashMap<String, String> requestCustomTargeting = new HashMap<>();
        private String customNativeId;
        private final ArrayList<TrackingOption> trackingOptions = new ArrayList<>();
        private ProviderListener gapProviderListener;
        private String appUserId;

        /**
         * Add a Native builder object to the auction types used by the bidder
         *
         * @param nativeBuilder Native.Builder object
         * @return Builder
         */
        public Builder withNative(Native.Builder nativeBuilder) {
            this.nativeBuilder = nativeBuilder;
            return this;
        }

        /**
         * Add a Banner size object to the auction types used by the bidder
         *
         * @param width  width of the banner ad
         * @param height height of the banner ad
         * @return Builder
         */
        public Builder withAdSize(int width, int height) {
            AdSize size = new AdSize(width, height);
            this.adSizes.add(size);
            return this;
        }

        /**
         * Add a keyword used by the adapter
         *
         * @param keyword keyword used by the adapter
         * @return Builder
         */
        public Builder withAdapterKeyword(String keyword) {
            this.adapterKeywords.add(keyword);
            return this;
        }

        /**
         * Add a user generated keyword used by the bidder
         *
         * @param userKeyword keyword used by the bidder
         * @return Builder
         */
        public Builder withRequestUserKeyword(String userKeyword) {
            this.requestUserKeywords.add(userKeyword);
            return this;
        }

        /**
         * Add a pair of custom targeting keys and values to the auction request
         *
         * @param key   Targeting key
         * @param value Targeting value
         * @return Builder
         */
        public Builder withRequestCustomTargeting(String key, String value) {
            this.requestCustomTargeting.put(key, value);
            return this;
        }

        /**
         * Add a key and array of values to the auction request
         *
         * @param key    Targeting key
         * @param values Targeting value
         * @return Builder
         */
        public Builder withRequestCustomTargeting(String key, String... values) {
            // Joins the values with commas and removes the trailing one. For example, ("a", "b")
            // stores "a,b", which loadAd later splits back into separate entries.
            StringBuilder builder = new StringBuilder();
            for (String s : values) {
                builder.append(s).append(",");
            }
            String pVal = builder.toString();
            pVal = pVal.substring(0, Math.max(0, pVal.length() - 1));
            this.requestCustomTargeting.put(key, pVal);
            return this;
        }

        /**
         * Sets the corresponding native id for the given adapter
         *
         * @param customNativeId native id passed to the adapter
         * @return Builder
         */
        public Builder supportCustomNative(String customNativeId) {
            this.customNativeId = customNativeId;
            return this;
        }

        /**
         * Sets supported tracking options for the created BidderAdOptions
         *
         * @param options TrackingOption varargs options
         * @return Builder
         */
        public Builder withTrackingOptions(TrackingOption... options) {
            this.trackingOptions.addAll(Arrays.asList(options));
            return this;
        }

        /**
         * Sets the {@link ProviderListener} used for GAP ads
         *
         * @param providerListener listener used for GAP ads
         * @return Builder
         */
        public Builder withGAPProviderListener(ProviderListener providerListener) {
            this.gapProviderListener = providerListener;
            return this;
        }

        /**
         * Set a app-generated id for the current user
         *
         * @param uuid A unique identifier for the current user
         * @return Builder
         */
        public Builder withAppUserId(String uuid) {
            this.appUserId = uuid;
            return this;
        }

        /**
         * Builds the object
         *
         * @return BidderAdOptions
         */
        public BidderAdOptions build() {
            BidderAdOptions bidderAdOptions =
                    new BidderAdOptions(requestUserKeywords, adapterKeywords, requestCustomTargeting,
                            new ArrayList<>(trackingOptions), customNativeId);

            if (nativeBuilder != null) {
                NativeAuctionType nativeAuctionType = new NativeAuctionType(nativeBuilder.build());
                bidderAdOptions.addAuctionType(nativeAuctionType);
            }

            // A banner auction type is added only when at least one size was given, and a native
            // one only with a Native.Builder. Options with neither make loadFromAdapter load
            // nothing.
            if (adSizes.size() > 0) {
                BannerAuctionType bannerAuctionType = new BannerAuctionType();
                for (AdSize size : adSizes) {
                    bannerAuctionType.addAdSize(size);
                }
                bidderAdOptions.addAuctionType(bannerAuctionType);
            }

            bidderAdOptions.setProviderListener(gapProviderListener);

            // app user ID
            bidderAdOptions.appUserId = appUserId;

            return bidderAdOptions;
        }
    }

    /**
     * Options for one load. customTargeting is also written by loadFromAdapter, which stores the
     * "ecpm" value in it.
     */
    public static class BidderAdOptions {

        private final ArrayList<AuctionType> auctionTypes;
        private final HashMap<String, String> customTargeting;
        private final List<TrackingOption> trackingOptions;
        private final Set<String> adapterKeywords;
        private final String customNativeId;
        private final Set<String> userKeywords;
        private ProviderListener providerListener; // used by GAP
        private String appUserId;

        BidderAdOptions(HashSet<String> requestUserKeywords,
                        HashSet<String> adapterKeywords,
                        HashMap<String, String> requestCustomTargeting,
                        ArrayList<TrackingOption> trackingOptions,
                        String customNativeId) {
            this.auctionTypes = new ArrayList<>();
            this.adapterKeywords = adapterKeywords;
            this.userKeywords = requestUserKeywords;
            this.trackingOptions = trackingOptions;
            this.customTargeting = requestCustomTargeting;
            this.customNativeId = customNativeId;
            // With no tracking options given, GAP is added to the list passed in. The builder
            // passes a copy of its own list, so the builder's list stays as it was.
            if (trackingOptions.size() == 0) {
                trackingOptions.add(TrackingOption.GAP);
            }
        }

        final ArrayList<AuctionType> getAuctionTypes() {
            return auctionTypes;
        }

        final Set<String> getUserKeywords() {
            return userKeywords;
        }

        final Set<String> getKeywords() {
            return adapterKeywords;
        }

        final void setProviderListener(ProviderListener providerListener) {
            this.providerListener = providerListener;
        }

        final void addAuctionType(AuctionType auctionType) {
            this.auctionTypes.add(auctionType);
        }
    }
}
