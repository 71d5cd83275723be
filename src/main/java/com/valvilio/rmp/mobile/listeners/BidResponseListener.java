/*
 * Callback pair per ad unit: bids ready, with a bid map and cache response, or failed, with a
 * result code.
 */
package com.valvilio.rmp.mobile.listeners;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.ResultCode;

import java.util.HashMap;

/**
 * PRIVATE INTERFACE - DO NOT USE
 */
public interface BidResponseListener {
    void onDemandReady(HashMap bidResponseMap, String adUnit, JsonObject cacheResponse);
    void onDemandFailed(ResultCode error, String adUnit);
}
