/*
 * Builds the regs object. Its ext always carries gdpr as 1 or 0 from TargetingParams, and carries
 * us_privacy only when a CCPA string is set.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;

final class RegsObject {

    static JsonObject getRegsObject() {

        JsonObject regsObject = new JsonObject();
        try {
            JsonObject extObject = new JsonObject();
            if (TargetingParams.isSubjectToGDPR()) {
                extObject.addProperty("gdpr", 1);
            } else {
                extObject.addProperty("gdpr", 0);
            }

            // An empty or null CCPA string omits us_privacy rather than sending an empty value.
            if (!TextUtils.isEmpty(TargetingParams.getCCPAString())) {
                extObject.addProperty("us_privacy", TargetingParams.getCCPAString());
            }

            regsObject.add("ext", extObject);

        } catch (JsonParseException parserEx) {
            LogUtil.d("Regs getRegsObject() " + parserEx.getMessage());
            throw parserEx;
        }

        return regsObject;
    }

}
