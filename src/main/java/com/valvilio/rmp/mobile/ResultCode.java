/*
 * Outcome of one bid request, handed to an OnCompleteListener: SUCCESS when the answer holds a
 * bid, otherwise the reason the request was not made or brought no ad.
 */
package com.valvilio.rmp.mobile;

public enum ResultCode {
    /**
     * The answer holds a bid.
     */
    SUCCESS,
    /**
     * No auction server URL is set.
     */
    INVALID_HOST_URL,
    /**
     * No application context is set.
     */
    INVALID_CONTEXT,
    /**
     * The device is offline, or the request failed on the network.
     */
    NETWORK_ERROR,
    /**
     * The request took longer than the time-out.
     */
    TIMEOUT,
    /**
     * A requested size is negative.
     */
    INVALID_SIZE,
    /**
     * The bid could not be turned into an ad.
     */
    INVALID_AD_OBJECT,
    /**
     * A hybrid request names neither a banner nor a native auction type.
     */
    INVALID_SUPPORTED_AUCTION_TYPES,
    /**
     * The request body could not be built, e.g. from a malformed consent string.
     */
    INVALID_REQUEST,
    /**
     * The server answered with no bid.
     */
    NO_BIDS
}
