/*
 * Base class for auction kinds. It holds the AdType that subclasses pass to the package-private
 * constructor and exposes it through getAuctionType.
 */
package com.valvilio.rmp.mobile.auctiontype;

import com.valvilio.rmp.mobile.AdType;

/**
 * AuctionType is abstract class to be derived for banner and native
 */
public abstract class AuctionType {
    protected AdType adType;

    AuctionType(AdType adType) {
        this.adType = adType;
    }

    /**
     * @return specific auction type
     */
    public AdType getAuctionType() {
        return adType;
    }
}
