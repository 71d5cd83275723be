/*
 * Builds the request's ext object: an empty prebid.targeting object plus an rssp object carrying a
 * fixed sdk_version string. The result has the shape
 * {"prebid":{"targeting":{}},"rssp":{"sdk_version":...}}.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.BuildConfig;
import com.valvilio.rmp.mobile.LogUtil;

final class ExtensionObject {

    static JsonObject getRequestExtData() {

        JsonObject extPropertyObject = new JsonObject();

        // Add prebid ext property
        JsonObject prebidPropertyObject = new JsonObject();
        JsonObject targetingPropertyObject = new JsonObject();

        try {
            prebidPropertyObject.add("targeting", targetingPropertyObject);
            extPropertyObject.add("prebid", prebidPropertyObject);
            JsonObject sdkVersionPropertyObject = new JsonObject();

            // The value is a constant, so the emptiness check below always passes and sdk_version
            // is always set.
            String version = BuildConfig.LIBRARY_PACKAGE_NAME;
            // Add rssp ext property
            if (!TextUtils.isEmpty(version)) {
                sdkVersionPropertyObject.addProperty("sdk_version", version);
            }
            extPropertyObject.add("rssp", sdkVersionPropertyObject);
        } catch (JsonParseException ex) {
            LogUtil.d("Extension getRequestExtData() " + ex.getMessage());
            throw ex;
        }
      return extPropertyObject;
    }

}
