/*
 * Ad unit of type INTERSTITIAL whose request carries keywords and custom targeting but no sizes.
 */
package com.valvilio.rmp.mobile;

import android.text.TextUtils;

import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

public class InterstitialAdUnit extends AdUnit {
    private String adspotId;

    InterstitialAdUnit() {
        super(AdType.INTERSTITIAL);
    }

    InterstitialAdUnit(String adspotId) {
        this();
        this.adspotId = adspotId;
    }

    @Override
    final protected RequestParams buildRequestParams(OnCompleteListener callback) {
        RequestParams requestParams = new RequestParams(adType, null, this.keywords, this.customTargeting);

        // A null or empty adspot id leaves the request without one instead of setting an empty
        // value. The callback argument is never used.
        if (!TextUtils.isEmpty(adspotId)) {
            requestParams.setAdspotId(adspotId);
        }

        return requestParams;
    }
}
