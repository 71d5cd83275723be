package com.valvilio.rmp.mobile;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valvilio.rmp.mobile.openrtb.nativead.EventTracker;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;

import java.util.ArrayList;

/**
 * <p>The NativeAd class manages the retrieval of native ad objects from the server. You must call the loadAd()
 * method in order to request the ad and start the ad download process.</p>
 */
public class NativeAd extends AdModel {

    /**
     * Cleared before each load.
     */
    private final ArrayList<EventTracker> trackingEvents;

    /**
     * Constructor for a NativeAd object.
     *
     * @param context The containing Activity's Context
     * @param adspotId  The inventory identifier (aka adspotId)
     */
    public NativeAd(Context context, String adspotId) {
        super(context);
        this.context = context;
        this.trackingEvents = new ArrayList<>();
        this.adUnit = new NativeAdUnit(context, adspotId);
    }

    /**
     * loadAd casts adUnit, so the unit passed here has to stay a NativeAdUnit.
     */
    public NativeAd(Context context, NativeAdUnit adUnit) {
        super(context);
        this.context = context;
        this.trackingEvents = new ArrayList<>();
        this.adUnit = adUnit;
    }

    /**
     * Method that must be called to begin loading the ad.
     */
    public void loadAd(Native nativeRequest) {
        // construct and assign our AdLoadListener
        NativeAdLoadListener loadListener = new NativeAdLoadListener(this);

        // only load if not already loading
        if (!isActive()) {
            // Set before the reset, so a call made meanwhile is skipped.
            activate();

            // Reset the ad unit before configuring the request
            ((NativeAdUnit) adUnit).reset();

            // Clears tracking events from the previous ad before the new request.
            trackingEvents.clear();
            ((NativeAdUnit) adUnit).setNativeRequest(nativeRequest);
            ((NativeAdUnit) adUnit).fetchBids(loadListener);
        }
    }

    @Override
    public void attachViewForInteraction(View container) {
        // must be called - is used by superclass to register impression recorder for view
        super.attachViewForInteraction(container);

        View.OnClickListener clickListener = new NativeAdClickListener(this);

        container.setOnClickListener(clickListener);
    }

    /**
     * A null adListener throws inside the try and ends in notifyAdFailed.
     */
    protected void parseAdMarkup(JsonObject bidObject) {
        // Let NativeAdUnit consume response
        try {
            // JSON that isn't an object throws IllegalStateException, which is handled by the
            // generic catch.
            JsonObject nativeResponseObject = JsonParser.parseString(getAdMarkup(bidObject)).getAsJsonObject();
            ((NativeAdUnit) adUnit).parseAdMarkup(nativeResponseObject);

            // On success return adunit
            adListener.onAdLoaded(adUnit);
        } catch (JsonParseException e) {
            // Both failure paths report the internal error code and differ only by message prefix.
            notifyAdFailed("Error parsing ad markup - " + e.getMessage(), ERROR_CODE_INTERNAL_ERROR);
        }
        // catch all for any other exception when building NativeAdUnit
        catch (Exception e) {
            notifyAdFailed("Exception loading ad - " + e.getMessage(), ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    protected void trackImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }
}
