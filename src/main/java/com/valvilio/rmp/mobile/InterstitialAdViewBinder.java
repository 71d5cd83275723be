/*
 * View binder for interstitials that only inflates a layout and does not bind native assets.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class InterstitialAdViewBinder extends AdViewBinder {
    private InterstitialAdViewBinder() {
    }

    /**
     * The only way to get an instance, since the constructor is private. The id must name a layout
     * resource.
     */
    public static InterstitialAdViewBinder Builder(int layoutId) {
        InterstitialAdViewBinder interstitialAdViewBinder = new InterstitialAdViewBinder();
        interstitialAdViewBinder.layoutId = layoutId;
        return interstitialAdViewBinder;
    }

    @Override
    final View createView(Context context, AdUnit baseAdUnit) {
        // Inflated with no parent, so the view is returned detached and the root's layout
        // attributes from XML are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    final void bindView(View view, NativeAdUnit baseAdUnit) {
        // Always throws, so this binder must not be used where native assets are bound.
        throw new UnsupportedOperationException("bindToLayoutWithView has not been implemented in InterstitialAdViewBinder");
    }
}
