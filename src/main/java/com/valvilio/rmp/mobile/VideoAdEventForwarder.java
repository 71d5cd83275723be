/*
 * Passes each IMA ad event, unchanged, to VideoAd's static handler together with the video ad this
 * forwarder was built for.
 */
package com.valvilio.rmp.mobile;

import com.google.ads.interactivemedia.v3.api.AdEvent;

class VideoAdEventForwarder implements AdEvent.AdEventListener {
    final VideoAd videoAd;

    VideoAdEventForwarder(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    public void onAdEvent(AdEvent adEvent) {
        VideoAd.handleAdEvent(videoAd, adEvent);
    }
}
