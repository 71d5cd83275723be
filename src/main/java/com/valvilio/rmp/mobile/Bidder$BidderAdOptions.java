/*
 * Holds the options a Bidder$Builder assembles for an ad request: keyword sets, custom targeting,
 * tracking options, auction types, a provider listener and a user id. The constructor keeps the
 * given collections by reference. If no tracking option was passed, it adds GAP, so the list holds
 * at least one entry after construction. Auction types start empty and are appended afterwards
 * through addAuctionType.
 */
package com.valvilio.rmp.mobile;

import com.valvilio.rmp.mobile.auctiontype.AuctionType;
import com.valvilio.rmp.mobile.integrations.TrackingOption;
import com.valvilio.rmp.mobile.listeners.ProviderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Bidder$BidderAdOptions {
    HashMap customTargeting;
    List trackingOptions;
    private ArrayList auctionTypes = new ArrayList();
    private Set adapterKeywords;
    private Set userKeywords;
    ProviderListener providerListener;
    String userId;

    Bidder$BidderAdOptions(Set userKeywords, Set adapterKeywords, HashMap customTargeting, List trackingOptions) {
        this.userKeywords = userKeywords;
        this.adapterKeywords = adapterKeywords;
        this.trackingOptions = trackingOptions;
        this.customTargeting = customTargeting;

        // This mutates the caller's list; Bidder$Builder passes a fresh copy, so its own tracking
        // list is left unchanged.
        if (trackingOptions.size() == 0) {
            trackingOptions.add(TrackingOption.GAP);
        }
    }

    ArrayList getAuctionTypes() {
        return auctionTypes;
    }

    Set getUserKeywords() {
        return userKeywords;
    }

    Set getAdapterKeywords() {
        return adapterKeywords;
    }

    void setProviderListener(ProviderListener providerListener) {
        this.providerListener = providerListener;
    }

    void addAuctionType(AuctionType auctionType) {
        auctionTypes.add(auctionType);
    }
}
