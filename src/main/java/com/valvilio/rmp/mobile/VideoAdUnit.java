/*
 * Ad unit of type VIDEO whose request carries the video description it holds.
 */
package com.valvilio.rmp.mobile;

import android.text.TextUtils;

import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;
import com.valvilio.rmp.mobile.openrtb.videoad.Video;

/**
 * Both fields are fixed at construction, so its requests differ only in the keywords and custom
 * targeting taken from AdUnit when each request is built.
 */
public class VideoAdUnit extends AdUnit {
    private final String adspotId;
    private final Video videoRequest;

    VideoAdUnit(String adspotId, Video videoRequest) {
        super(AdType.VIDEO);
        this.adspotId = adspotId;
        this.videoRequest = videoRequest;
    }

    @Override
    protected final RequestParams buildRequestParams(OnCompleteListener listener) {
        // adType here is the VIDEO passed to super in the constructor.
        RequestParams requestParams = new RequestParams(adType, keywords, customTargeting, videoRequest);
        // A null or empty id leaves the request's adspot id unset.
        if (!TextUtils.isEmpty(adspotId)) {
            requestParams.setAdspotId(adspotId);
        }
        return requestParams;
    }
}
