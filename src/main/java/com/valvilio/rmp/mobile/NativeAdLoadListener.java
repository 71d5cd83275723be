/*
 * Receives a native ad demand result. Any non-success code is reported through notifyAdFailed as a
 * network error. The JSON from a successful result is handed to the native ad for markup parsing.
 */
package com.valvilio.rmp.mobile;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

class NativeAdLoadListener implements OnCompleteListener {

    final NativeAd nativeAd;

    NativeAdLoadListener(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onComplete(ResultCode resultCode, JsonObject adResult, HashMap<String, String> ext) {
        if (resultCode != ResultCode.SUCCESS) {
            nativeAd.notifyAdFailed("Failed Fetching Demand - Result Code: " + resultCode.toString(), AdModel.ERROR_CODE_NETWORK_ERROR);
            return;
        }
        nativeAd.parseAdMarkup(adResult);
    }
}
