/*
 * Loads a full-screen interstitial ad by fetching bids through an InterstitialAdUnit and reporting
 * the outcome to the listener. Impressions are passed to the listener's onAdImpression.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

public class InterstitialAd extends AdModel<InterstitialAdUnit> {
    public InterstitialAd(Context context, String adspotId) {
        super(context);
        this.adUnit = new InterstitialAdUnit(adspotId);
    }

    public void loadAd() {
        if (!this.isActive()) {
            // impressionRecorders is cleared before each fetch. isActive is read here but not set,
            // so each call made while inactive starts a new fetch.
            this.impressionRecorders.clear();
            this.adUnit.fetchBids(new OnCompleteListener() {
                public final void onComplete(ResultCode result, JsonObject response, HashMap<String, String> returnedAlternatives) {
                    if (result != ResultCode.SUCCESS) {
                        InterstitialAd.this.notifyAdFailed("Failed Fetching Demand - Result Code: " + result.toString(), ERROR_CODE_NETWORK_ERROR);
                    } else {
                        // With no listener, a successful response is not parsed and bid details
                        // are not applied.
                        if (InterstitialAd.this.adListener != null) {
                            try {
                                // The returned markup is discarded. The call matters only because
                                // markup that does not parse throws JsonParseException and stops
                                // onAdLoaded.
                                AdModel.getAdMarkup(response);
                                AdModel.applyBidDetails(response, InterstitialAd.this.adUnit);
                            } catch (JsonParseException e) {
                                Log.e("JSONException", "Error parsing JSON in BannerAd adLoaded - " + e.getMessage());
                                // A parse failure is reported as an internal error, while a
                                // fetch failure above goes through notifyAdFailed as a network
                                // error.
                                InterstitialAd.this.adListener.onAdFailed(ERROR_CODE_INTERNAL_ERROR);
                                return;
                            }

                            InterstitialAd.this.adListener.onAdLoaded((InterstitialAd.this.adUnit));
                        }

                    }
                }
            });
        }
    }

    @Override
    protected final void trackImpression() {
        AdListener adListener = this.adListener;
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }
}
