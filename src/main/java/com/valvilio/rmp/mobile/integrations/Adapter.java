/*
 * Contract for an ad integration: it reports whether it uses targeting, its ad unit id and its
 * listener, loads banner, native or combined banner-native ads, and can be destroyed.
 */
package com.valvilio.rmp.mobile.integrations;

import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.listeners.AdListener;

import java.util.HashMap;
import java.util.Set;

public interface Adapter {
    boolean usesTargeting();

    String getAdUnitId();

    AdListener getAdListener();

    void loadBannerAd(Set configId, HashMap targeting, AdSize... adSizes);

    void loadNativeAd(Set configId, HashMap targeting, String customNativeId);

    void loadBannerNativeAd(Set configId, HashMap targeting, String customNativeId, AdSize... adSizes);

    void destroy();
}
