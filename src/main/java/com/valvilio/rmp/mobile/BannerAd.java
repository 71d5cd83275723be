/*
 * Loads a banner ad through the BannerAdUnit built in the constructor. loadAd starts a bid fetch,
 * and handleAdResponse receives the result. On success it stores the markup and bid details on the
 * unit, caches the unit in the shared RsspResultKeeper under its ad unit ID, and calls onAdLoaded.
 * On failure it records an error code and tells the listener. trackImpression later drops that
 * cache entry once the ad has been seen.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.listeners.AdListener;

import java.util.HashMap;

public class BannerAd extends AdModel<BannerAdUnit> {

    public BannerAd(Context context, String adUnitId, int width, int height) {
        super(context);
        adUnit = new BannerAdUnit(adUnitId, width, height);
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    protected final void trackImpression() {
        RsspResultKeeper.getInstance().removeCache(AdType.BANNER, adUnit.getAdUnitId());
        if(adListener != null) {
            adListener.onAdImpression();
        }
    }

    private void handleAdResponse(ResultCode responseStatus, JsonObject rawApiResponse, HashMap<String, String> headers)  {
        // Any code other than SUCCESS stops here, before the response is parsed. The code is
        // recorded in the shared keeper and the failure goes out through notifyAdFailed.
        if(responseStatus != ResultCode.SUCCESS) {
            RsspResultKeeper.getInstance().setErrorCode(responseStatus);
            notifyAdFailed("Failed Fetching Demand - Result Code: " + responseStatus.toString(), ERROR_CODE_NETWORK_ERROR);
            return;
        }

          RsspResultKeeper resultKeeper = RsspResultKeeper.getInstance();
          try {
              adUnit.setHostUrl(getAdMarkup(rawApiResponse));
              applyBidDetails(rawApiResponse, adUnit);
          } catch (JsonParseException exception) {
              LogUtil.e("JSONException", "Error parsing JSON in BannerAd adLoaded - " + exception.getMessage());
              resultKeeper.setErrorCode(ResultCode.INVALID_AD_OBJECT);
              if (adListener != null) {
                  adListener.onAdFailed(ERROR_CODE_INTERNAL_ERROR);
              }
              return;
          }

          resultKeeper.setCache(adUnit, adUnit.getAdUnitId());
          if (adListener != null) {
              adListener.onAdLoaded(adUnit);
          }
    }
    /**
     * Requests ads. Does nothing while ad loading is already active.
     */
    public void loadAd() {
        // isActive keeps a second fetch from starting while one is running. Impression recorders
        // from the previous ad are cleared before the new fetch.
        if(!isActive()) {
            activate();

            impressionRecorders.clear();
            adUnit.fetchBids(this::handleAdResponse);
        }
    }
}
