/*
 * Wraps a Native request as a native-ad auction that compares equal to any other native auction
 * type.
 */
package com.valvilio.rmp.mobile.auctiontype;

import com.valvilio.rmp.mobile.AdType;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;

/**
 * This class defines the Auction options for Native ads.
 */
public class NativeAuctionType extends AuctionType {
    /**
     * Stored as given; the constructor does not check it for null.
     */
    private Native nativeRequest;

    /**
     * Constructor
     */
    public NativeAuctionType(Native nativeRequest) {
        super(AdType.NATIVE);
        this.nativeRequest = nativeRequest;
    }

    /**
     * @return native request
     */
    public Native getNativeRequest() {
        return nativeRequest;
    }

    @Override
    public int hashCode() {
        // The native request is left out of hashCode and equals, so two instances with different
        // requests are equal.
        return adType.getValue();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NativeAuctionType)) {
            return false;
        }
        return adType.getValue() == ((NativeAuctionType) object).adType.getValue();
    }
}
