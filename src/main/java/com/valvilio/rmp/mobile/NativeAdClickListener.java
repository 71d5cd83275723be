/*
 * Handles clicks on a native ad view. Unless the unit suppresses it, the unit's own click handling
 * runs first, and then any registered ad listener is notified with the unit.
 */
package com.valvilio.rmp.mobile;

import android.view.View;

class NativeAdClickListener implements View.OnClickListener {

    final NativeAd nativeAd;

    NativeAdClickListener(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onClick(View clickedView) {
        // The cast requires the native ad's unit to be a NativeAdUnit; any other type throws
        // ClassCastException.
        NativeAdUnit nativeAdUnit = (NativeAdUnit) nativeAd.adUnit;

        if (!nativeAdUnit.getSuppressAutomaticClickHandler()) {
            nativeAdUnit.handleClicked();
        }
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onAdClicked(nativeAdUnit);
        }
    }
}
