/*
 * Data asset whose value is a link: the url of a received link asset, or the value of a data asset
 * read back from the cache.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

public class LinkData extends Data {

    public static LinkData fromJSON(JsonObject linkMap, int id) {
        LinkData link = new LinkData();
        link.id = id;
        String key = linkMap.has("value") ? "value" : "url";
        link.value = linkMap.has(key) ? linkMap.getAsJsonPrimitive(key).getAsString() : "";
        return link;
    }
}
