/*
 * Collects ad request settings through chained with-calls, each returning the same builder, and
 * turns them into a Bidder$BidderAdOptions in build(). Sizes, keywords, targeting and tracking
 * options accumulate across calls until build() is invoked. build() hands over the keyword sets
 * and targeting map themselves but copies the tracking list. It then adds a native auction type
 * when a native builder was set, and one banner auction type when at least one size was added.
 */
package com.valvilio.rmp.mobile;

import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.auctiontype.NativeAuctionType;
import com.valvilio.rmp.mobile.integrations.TrackingOption;
import com.valvilio.rmp.mobile.listeners.ProviderListener;
import com.valvilio.rmp.mobile.openrtb.nativead.Native$Builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Bidder$Builder {
    private Native$Builder nativeBuilder = null;
    private HashSet adSizes = new HashSet();
    private Set adapterKeywords = new HashSet();
    private Set userKeywords = new HashSet();
    private HashMap customTargeting = new HashMap();
    private List trackingOptions = new ArrayList();
    private ProviderListener providerListener;
    private String appUserId;

    public Bidder$Builder withNative(Native$Builder nativeBuilder) {
        this.nativeBuilder = nativeBuilder;
        return this;
    }

    public Bidder$Builder withAdSize(int width, int height) {
        AdSize size = new AdSize(width, height);
        adSizes.add(size);
        return this;
    }

    public Bidder$Builder withAdapterKeyword(String keyword) {
        adapterKeywords.add(keyword);
        return this;
    }

    public Bidder$Builder withRequestUserKeyword(String keyword) {
        userKeywords.add(keyword);
        return this;
    }

    public Bidder$Builder withRequestCustomTargeting(String key, String value) {
        // A repeated key replaces the value stored earlier, including one joined by the varargs
        // overload.
        customTargeting.put(key, value);
        return this;
    }

    /**
     * Joins the values with commas, then drops the trailing comma: "a", "b" gives "a,b," and then
     * "a,b". Expects at least one value.
     */
    public Bidder$Builder withRequestCustomTargeting(String key, String... values) {
        StringBuilder targets = new StringBuilder();
        for (String value : values) {
            targets.append(value).append(",");
        }
        String stringTarget = targets.toString();
        String value = targets.toString().substring(0, stringTarget.length() - 1);
        customTargeting.put(key, value);

        return this;
    }

    public Bidder$Builder withTrackingOptions(TrackingOption... trackingOptions) {
        for (TrackingOption option : trackingOptions) {
            this.trackingOptions.add(option);
        }
        return this;
    }

    public Bidder$Builder withGAPProviderListener(ProviderListener providerListener) {
        this.providerListener = providerListener;
        return this;
    }

    public Bidder$Builder withAppUserId(String userId) {
        this.appUserId = userId;
        return this;
    }

    /**
     * Builds Ad Request Options
     *
     * @return the ad request options
     */
    public Bidder$BidderAdOptions build() {
        // Only the tracking list is copied, so the GAP default the constructor may add stays out
        // of this builder. The sets and map are shared, so later with-calls also change options
        // that were already built.
        Bidder$BidderAdOptions options = new Bidder$BidderAdOptions(userKeywords, adapterKeywords, customTargeting, new ArrayList(trackingOptions));

        // Add auction types based on which are enabled
        if (nativeBuilder != null) {
            // The native request is rebuilt from the stored builder on every build() call.
            options.addAuctionType(new NativeAuctionType(nativeBuilder.build()));
        }

        // All sizes go into a single banner auction type rather than one type per size.
        if (adSizes.size() > 0) {
            BannerAuctionType bannerAuctionType = new BannerAuctionType();
            Iterator i = adSizes.iterator();
            while (i.hasNext()) {
                bannerAuctionType.addAdSize((AdSize) i.next());
            }
            options.addAuctionType(bannerAuctionType);
        }

        options.setProviderListener(providerListener);
        options.userId = appUserId;
        return options;
    }
}
