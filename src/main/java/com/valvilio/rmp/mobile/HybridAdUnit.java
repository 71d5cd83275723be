/*
 * Ad unit of type HYBRID that holds a map from AdType to AuctionType and builds one bid request
 * covering every registered type. HybridAd adds and removes types through the package-private
 * methods. It reads the map back to decide how to build the winning unit.
 */
package com.valvilio.rmp.mobile;

import com.valvilio.rmp.mobile.auctiontype.AuctionType;
import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.auctiontype.NativeAuctionType;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

import java.util.HashMap;
import java.util.HashSet;

public class HybridAdUnit extends AdUnit {
    /**
     * Holds at most one AuctionType per AdType. addAuctionType keys by the type's own
     * getAuctionType, so adding a second of the same kind replaces the first.
     */
    private HashMap<AdType, AuctionType> auctionTypes;

    private String adspotId;

    HybridAdUnit(String adspotId) {
        super(AdType.HYBRID);
        this.adspotId = adspotId;
        auctionTypes = new HashMap<>();
    }

    @Override
    final protected RequestParams buildRequestParams(OnCompleteListener callback) {
        Native nativeAdRequest = null;
        HashSet<AdSize> sizes = null;
        HashSet<AdType> supportedTypes = new HashSet<>();

        if (auctionTypes.containsKey(AdType.NATIVE)) {
            nativeAdRequest = ((NativeAuctionType) auctionTypes.get(AdType.NATIVE)).getNativeRequest();
            supportedTypes.add(AdType.NATIVE);
        }

        if (auctionTypes.containsKey(AdType.BANNER)) {
            sizes = ((BannerAuctionType) auctionTypes.get(AdType.BANNER)).getSizes();
            supportedTypes.add(AdType.BANNER);
        }

        // Fails when neither a native request nor banner sizes are available. This also covers a
        // registered native type whose getNativeRequest returns null with no banner type. In that
        // case the callback gets INVALID_SUPPORTED_AUCTION_TYPES and null is returned.
        if (nativeAdRequest == null && sizes == null) {
            if (callback != null) {
                callback.onComplete(ResultCode.INVALID_SUPPORTED_AUCTION_TYPES, null, null);
            }

            return null;
        } else {
            RequestParams requestParams = new RequestParams(adType, sizes, keywords,
                    customTargeting, nativeAdRequest);
            requestParams.setAdspotId(adspotId);

            // Every type present in auctionTypes is listed as supported, even a native type whose
            // request came back null alongside banner sizes.
            for (AdType type : supportedTypes) {
                requestParams.addSupportedAdType(type);
            }

            return requestParams;
        }
    }

    final void addAuctionType(AuctionType at){
        auctionTypes.put(at.getAuctionType(), at);
    }

    final void removeAuctionType(AdType type) {
        auctionTypes.remove(type);
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller alter what the next request
     * includes.
     */
    final HashMap<AdType, AuctionType> getAuctionTypes() {
        return auctionTypes;
    }
}
