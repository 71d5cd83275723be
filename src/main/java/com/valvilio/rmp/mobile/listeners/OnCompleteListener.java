package com.valvilio.rmp.mobile.listeners;

import androidx.annotation.MainThread;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.ResultCode;

import java.util.HashMap;

/**
 * Standard On Complete Callback Method.
 */
public interface OnCompleteListener {

    /**
     * Called when all demand sources including the primary source (s2s) have returned a response.
     * @param resultCode Result code of the request, see {@link com.valvilio.rmp.mobile.ResultCode}.
     * @param s2s Prebid Server (s2s) response.
     * @param winningBids Winning bids.
     */
    @MainThread
    void onComplete(ResultCode resultCode, JsonObject s2s, HashMap<String, String> winningBids);
}
