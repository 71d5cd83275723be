/*
 * Handles the result of an interstitial demand fetch. A failed result code is reported through
 * notifyAdFailed as a network error. Otherwise the JSON is read for markup and bid details, and
 * the ad listener is told whether the unit loaded or failed.
 */
package com.valvilio.rmp.mobile;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

class InterstitialAdLoadListener implements OnCompleteListener {

    final InterstitialAd interstitialAd;

    InterstitialAdLoadListener(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onComplete(final ResultCode resultCode, JsonObject adResult, HashMap<String, String> ext) {
        if (resultCode != ResultCode.SUCCESS) {
            interstitialAd.notifyAdFailed("Failed Fetching Demand - Result Code: " + resultCode.toString(), AdModel.ERROR_CODE_NETWORK_ERROR);
            return;
        }
        // Without a listener, a successful result is ignored and no parsing happens.
        if (interstitialAd.adListener != null) {
            try {
                AdModel.getAdMarkup(adResult);
                // A missing ad unit throws a NullPointerException, which the catch below does not
                // handle, so it propagates out of onComplete.
                if (interstitialAd.adUnit == null) {
                    throw new NullPointerException();
                }
                AdModel.applyBidDetails(adResult, interstitialAd.adUnit);
            } catch (JsonParseException e) {
                Log.e("JSONException", "Error parsing JSON in BannerAd adLoaded - " + e.getMessage());
                // Parse errors go straight to the listener as an internal error, not through
                // notifyAdFailed.
                interstitialAd.adListener.onAdFailed(AdModel.ERROR_CODE_INTERNAL_ERROR);
                return;
            }
            // Reached only when both markup reading and bid application succeeded.
            interstitialAd.adListener.onAdLoaded(interstitialAd.adUnit);
        }
    }
}
