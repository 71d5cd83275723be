package com.valvilio.rmp.mobile.listeners;

import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Callback listener for video ad events.
 */
public interface VideoAdListener extends AdListener {

    /**
     * Event returned from IMA SDK.
     * For possible values, visit
     * {@link <a href="https://developers.google.com/interactive-media-ads/docs/sdks/android/client-side/api/latest/com/google/ads/interactivemedia/v3/api/AdEvent.AdEventType.html">Interactive Media Ads Event Type</a>}
     * @param adEvent The ad event details
     */
    void onVideoAdEvent(AdEvent adEvent);

    /**
     * Called when ad finishes.
     */
    void onAdFinished();
}
