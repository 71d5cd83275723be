/*
 * Ad unit of type NATIVE: it sends its Native request with the adspot id and keeps the Native
 * parsed from the winning bid's markup. handleImpression fires the response's impression trackers
 * and handleClicked its click trackers before opening the ad's link. The context is transient,
 * since units are saved as JSON.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.nativead.EventTracker;
import com.valvilio.rmp.mobile.openrtb.nativead.EventType;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

import java.util.List;

public class NativeAdUnit extends AdUnit {
    private transient Context context;
    private final String adspotId;
    private Native nativeRequest;
    private Native nativeResponse;

    public NativeAdUnit(Context context, String adspotId) {
        super(AdType.NATIVE);
        this.context = context;
        this.adspotId = adspotId;
    }

    public void setNativeRequest(Native nativeRequest) {
        this.nativeRequest = nativeRequest;
    }

    public Native getNativeRequest() {
        return nativeRequest;
    }

    /**
     * @return the native ad received, or null before a load
     */
    public Native getNativeResponse() {
        return nativeResponse;
    }

    /**
     * Forgets the earlier response, so a fresh load starts empty.
     */
    void reset() {
        nativeResponse = null;
    }

    /**
     * Parses the native markup object of a bid into the response.
     */
    void parseAdMarkup(JsonObject adMarkup) {
        nativeResponse = Native.fromJSON(adMarkup);
    }

    @Override
    protected final RequestParams buildRequestParams(OnCompleteListener listener) {
        RequestParams requestParams = new RequestParams(adType, keywords, customTargeting, nativeRequest);
        if (!TextUtils.isEmpty(adspotId)) {
            requestParams.setAdspotId(adspotId);
        }
        return requestParams;
    }

    @Override
    public void handleImpression(View impressedView) {
        if (nativeResponse == null) {
            return;
        }
        for (EventTracker tracker : nativeResponse.getEventTrackers()) {
            if (tracker.getEventType() != EventType.IMPRESSION) {
                continue;
            }
            if (tracker.getMethod() == EventTracker.METHOD_IMG) {
                TrackerTaskManager.getInstance().fireTrackers(tracker.getUrl());
            } else if (tracker.getMethod() == EventTracker.METHOD_JS) {
                TrackerTaskManager.getInstance().loadInWebViewThrottled(impressedView.getContext(),
                        "<script src=\"" + tracker.getUrl() + "\"></script>");
            }
        }
    }

    @Override
    public void handleClicked() {
        if (nativeResponse == null) {
            return;
        }
        List<String> clickTrackers = nativeResponse.getClickTrackers();
        TrackerTaskManager.getInstance().fireTrackers(clickTrackers.toArray(new String[0]));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeResponse.getURL()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtil.isResolvable(context, intent)) {
            context.startActivity(intent);
        }
    }
}
