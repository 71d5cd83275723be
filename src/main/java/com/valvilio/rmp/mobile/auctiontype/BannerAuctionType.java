/*
 * Describes a banner auction as a set of accepted ad sizes, with equality based only on the ad
 * type.
 */
package com.valvilio.rmp.mobile.auctiontype;

import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.AdType;

import java.util.HashSet;

/**
 * BannerAuctionType extends AuctionType
 */
public class BannerAuctionType extends AuctionType {
    /**
     * Holds no duplicates as judged by AdSize's equals, and is empty when built with the
     * no-argument constructor.
     */
    private HashSet<AdSize> sizes;

    /**
     * Constructor
     */
    public BannerAuctionType() {
        super(AdType.BANNER);
        sizes = new HashSet<>();
    }

    /**
     * Constructor for banner auction type that takes a single width and height size.
     *
     * @param width  width
     * @param height height
     */
    public BannerAuctionType(int width, int height) {
        super(AdType.BANNER);
        sizes = new HashSet<AdSize>();
        AdSize singleSize = new AdSize(width, height);
        // Goes through addAdSize, so a negative width or height leaves the set empty.
        this.addAdSize(singleSize);
    }

    /**
     * @return all ad sizes
     */
    public HashSet<AdSize> getSizes() {
        return sizes;
    }

    /**
     * Client can add ad sizes; sizes with a negative width or height are ignored
     *
     * @param size specifies single ad size like 640, 480
     */
    public void addAdSize(final AdSize size) {
        // A zero width or height is accepted; only values below zero are dropped.
        if ((size.getHeight() < 0) || (size.getWidth() < 0)) {
            return;
        }

        this.sizes.add(size);
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the ad type value, so any two banner types are equal whatever
        // their sizes, and a HashSet holds at most one of them.
        return this.adType.getValue();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BannerAuctionType)) {
            return false;
        }
        return this.adType.getValue() == ((BannerAuctionType) object).adType.getValue();
    }
}
