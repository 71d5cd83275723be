/*
 * Describes a banner request: a set of width/height sizes plus an optional ad unit ID, turned into
 * RequestParams when bids are fetched. buildRequestParams first rejects negative sizes through the
 * listener. When video is enabled it then adds a video description built from the constants.
 * Finally it attaches the ad unit ID as the adspot ID if one was given.
 */
package com.valvilio.rmp.mobile;

import android.text.TextUtils;

import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;
import com.valvilio.rmp.mobile.openrtb.videoad.Video;

import java.util.HashSet;

public class BannerAdUnit extends AdUnit {

    public static final String[] MIMES_TYPES = {"video/3gpp", "video/3gpp2", "video/mp4", "video/quicktime", "video/x-m4v"};
    public static final int[] PROTOCOLS = {2, 5};
    public static final int MIN_VIDEO_DURATION = 4;
    public static final int MAX_VIDEO_DURATION = 120;

    private String adUnitId;

    /**
     * The first constructor seeds this set with one size and addSize adds more. The whole set goes
     * into the request.
     */
    private final HashSet<AdSize> sizes;

    public BannerAdUnit(int width, int height) {
        super(AdType.BANNER);
        sizes = new HashSet<>();
        sizes.add(new AdSize(width, height));
    }

    public BannerAdUnit(String adUnitId, int width, int height) {
        this(width, height);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    final void addSize(int width, int height) {
        sizes.add(new AdSize(width, height));
    }

    @Override
    protected final RequestParams buildRequestParams(OnCompleteListener listener) {
        RequestParams requestParams;

        for(AdSize s : sizes) {
            // A negative width or height reports INVALID_SIZE with null body and headers and
            // returns null, so no request is built. Zero sizes pass this check.
            if(s.getWidth() < 0 || s.getHeight() < 0) {
                listener.onComplete(ResultCode.INVALID_SIZE, null, null);
                return null;
            }
        }
        if (videoEnabled) {
            AdSize size;
            try {
                // HashSet has no order, so with several sizes the video size is whichever the
                // iteration yields first. An empty set throws on index 0, lands in the catch, and
                // leaves video null.
                size = ((AdSize) sizes.toArray()[0]);
            } catch (Exception e) {
                size = null;
            }

            Video video = null;
            if (size != null) {
                video = new Video.Builder(MIMES_TYPES)
                        .setHeight(size.getHeight())
                        .setWidth(size.getWidth())
                        .setMinDuration(MIN_VIDEO_DURATION)
                        .setProtocols(PROTOCOLS)
                        .setMaxDuration(MAX_VIDEO_DURATION)
                        .setPlacement(Video.Placement.BANNER)
                        .build();
            }
            requestParams = new RequestParams(adType, sizes, keywords, customTargeting, video);
        } else {
            requestParams = new RequestParams(adType, sizes, keywords, customTargeting);
        }
        // The adspot ID is set only for a non-null, non-empty ID, so units made with the size-only
        // constructor send none.
        if(!TextUtils.isEmpty(adUnitId)) {
            requestParams.setAdspotId(adUnitId);
        }
        return requestParams;
    }
}
