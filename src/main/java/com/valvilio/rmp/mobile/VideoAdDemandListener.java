/*
 * Turns the result of a demand fetch into a call on the owning video ad: success passes the ad
 * markup to handleDemand, and any other result code reports a network-error load failure naming
 * that code.
 */
package com.valvilio.rmp.mobile;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

class VideoAdDemandListener implements OnCompleteListener {
    final VideoAd videoAd;

    VideoAdDemandListener(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onComplete(ResultCode resultCode, JsonObject adMarkup, HashMap extras) {
        if (resultCode != ResultCode.SUCCESS) {
            videoAd.handleLoadFailure(AdModel.ERROR_CODE_NETWORK_ERROR, "Failed Fetching Demand - Result Code: " + resultCode.toString());
            return;
        }
        this.videoAd.handleDemand(adMarkup);
    }
}
