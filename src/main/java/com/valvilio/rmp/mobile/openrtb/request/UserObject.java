/*
 * Builds the user object from the given user id and keywords plus TargetingParams. It holds the
 * id, year of birth, a gender letter, keywords, the shared geo object and, under GDPR, the consent
 * string in ext. Each field is added only when it has a value.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;

import java.util.ArrayList;

final class UserObject {

    static JsonObject getUserObject(Context context, String userId, ArrayList<String> keywords) {
        JsonObject userObject = new JsonObject();

        try {
            if (!TextUtils.isEmpty(userId))
                userObject.addProperty("id", userId);

            // yob is sent only when positive, so 0 or a negative value leaves it out.
            if (TargetingParams.getYearOfBirth() > 0) {
                userObject.addProperty("yob", TargetingParams.getYearOfBirth());
            }

            String gender = "";
            // Gender values other than the three listed keep the empty string, and no gender
            // property is written.
            switch (TargetingParams.getGender()) {
                case FEMALE:
                    gender = "F";
                    break;
                case MALE:
                    gender = "M";
                    break;
                case OTHER:
                    gender = "O";
                    break;
            }

            // add gender property to user
            if (!"".equals(gender)){
                userObject.addProperty("gender", gender);
           }

            // Each keyword is followed by a comma, e.g. ["a","b"] gives "a,b,". An empty list
            // gives an empty string and no keywords property.
            StringBuilder strBuilder = new StringBuilder();
            for (String keyword : keywords) {
                strBuilder.append(keyword).append(",");
            }

            if (!TextUtils.isEmpty(strBuilder.toString()))
                userObject.addProperty("keywords", strBuilder.toString());

            JsonObject geoObject = GeoObject.getGeoObject(context);
            if (geoObject != null) {
                userObject.add("geo", geoObject);
            }

            LogUtil.i("GapMobileSdkRequestParams", String.format("user params: %s", userObject));

            // The consent string is sent as stored, under ext.consent, only when the user is
            // subject to GDPR.
            if (TargetingParams.isSubjectToGDPR()) {
                JsonObject extObject = new JsonObject();
                extObject.addProperty("consent", TargetingParams.getGDPRConsentString());

                LogUtil.i("GapMobileSdkRequestParams", String.format("isSubjectToGDPR=[%b], consent=%s", true, extObject));
                userObject.add("ext", extObject);
            }

        } catch (JsonParseException ex) {
            LogUtil.d("User getUserObject() " + ex.getMessage());
            throw ex;
        }
        return userObject;
    }
}
