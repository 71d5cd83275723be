/*
 * One asset of a native ad: its id and whether it is required. A request asset writes itself as
 * the id and required flag plus its own kind's object; a response asset keeps what the ad holds.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

public abstract class Asset {
    int id;
    int required;

    Asset() {
    }

    Asset(int id, int required) {
        this.id = id;
        this.required = required;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the id and required flag that every request asset carries
     */
    JsonObject getBaseJsonObject() {
        JsonObject nAsset = new JsonObject();
        nAsset.addProperty("id", id);
        nAsset.addProperty("required", required);
        return nAsset;
    }

    /**
     * @return the asset as it is written in the native request
     */
    abstract JsonObject toJsonObject();
}
