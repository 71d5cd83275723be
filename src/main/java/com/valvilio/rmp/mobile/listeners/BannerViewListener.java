/*
 * Callbacks of a BannerView as it loads a banner's markup.
 */
package com.valvilio.rmp.mobile.listeners;

import com.valvilio.rmp.mobile.BannerView;

public interface BannerViewListener {
    /**
     * Called when the banner view has been prepared with the ad's markup.
     */
    void onBannerAdLoaded(BannerView bannerView);

    /**
     * Called when the ad has no markup to show.
     */
    void onBannerAdFailed(String message);
}
