/*
 * Data asset (sponsor, description, call to action, ...): requested by data type and maximum
 * length, received as a value.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

public class Data extends Asset {
    private int type;
    private int len;
    String value;

    Data() {
    }

    public Data(int id, int type, int len) {
        super(id, 0);
        this.type = type;
        this.len = len;
    }

    /**
     * Reads a received data object ({"value"}); a missing value becomes an empty string.
     */
    public static Data fromJSON(JsonObject dataMap, int id) {
        Data data = new Data();
        data.id = id;
        data.value = dataMap.has("value") ? dataMap.getAsJsonPrimitive("value").getAsString() : "";
        return data;
    }

    public String getValue() {
        return value;
    }

    @Override
    JsonObject toJsonObject() {
        JsonObject nAsset = getBaseJsonObject();
        JsonObject nData = new JsonObject();
        nData.addProperty("type", type);
        nData.addProperty("len", len);
        nAsset.add("data", nData);
        return nAsset;
    }
}
