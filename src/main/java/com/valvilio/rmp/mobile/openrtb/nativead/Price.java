/*
 * Asset subtype whose toJsonObject always returns null instead of an object.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

public class Price extends Asset {

    @Override
    final JsonObject toJsonObject() {
        return null;
    }
}
