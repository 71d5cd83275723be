/*
 * Completes the load of a native ad shown in a list adapter row. On success, the adapter's native
 * ad takes the response, attaches the row view for interaction, binds it through its view binder,
 * and the view is cached by row position. On failure, the failure is reported with code 0.
 */
package com.valvilio.rmp.mobile;

import android.view.View;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;

import java.util.HashMap;

class NativeAdViewListener implements OnCompleteListener {

    final View view;
    final ListViewAdapter adapter;
    final int position;

    NativeAdViewListener(ListViewAdapter adapter,View view,int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onComplete(ResultCode resultCode, JsonObject adResult, HashMap ext) {
        // The native ad is read from the adapter when the callback runs, not when the listener is
        // built.
        NativeAd nativeAd = adapter.nativeAd;
        if (resultCode != ResultCode.SUCCESS) {
            nativeAd.handleLoadFailure(0, "Failed Fetching Demand - Result Code: " + resultCode.toString());
        } else {
            nativeAd.handleAdResponse(adResult);
            nativeAd.attachViewForInteraction(view);
            nativeAd.viewBinder.bindView(view, nativeAd.adUnit);
        }
        if (resultCode == ResultCode.SUCCESS) {
            // Only successful loads reach the cache, and only after the view has been bound.
            adapter.adViewCache.put(position, view);
        }
    }
}
