package com.valvilio.rmp.mobile.listeners;

import com.valvilio.rmp.mobile.AdUnit;

/**
 * Standard Ad Callback Methods.
 */
public interface AdListener<T extends AdUnit> {

    /**
     * Called when an Ad Unit has successfully received an Ad Response.
     * @param adUnit The AdUnit to render the response in.
     */
    void onAdLoaded(T adUnit);


    /**
     * Called when a Bid Request / Ad Request has timed out or returned a no fill error,
     * Refer to {@link com.valvilio.rmp.mobile.ResultCode} for a list of error codes.
     * @param errorCode The error code.
     */
    void onAdFailed(int errorCode);

    /**
     * Called when an Ad Response's Impression has been successfully tracked.
     */
    void onAdImpression();

    /**
     * Called when an Ad Response's Clickables have been tracked and the action handled.
     * @param adUnit The Ad Unit in which the Ad Response is displayed.
     */
    void onAdClicked(T adUnit);
}
