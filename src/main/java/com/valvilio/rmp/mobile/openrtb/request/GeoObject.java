/*
 * Turns the location stored in TargetingParams into a geo JSON object, or returns null when no
 * location is set. The object holds latitude, longitude, fix age, accuracy and the locale country.
 * Under GDPR, when the decoded consent lacks either required purpose in its purposes consent set
 * and masking is on, the coordinates are rounded to two decimals before being
 * written.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.iabtcf.decoder.TCString;
import com.iabtcf.utils.IntIterable;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;
import com.valvilio.rmp.mobile.iab.gdpr.v2.PurposeV2;

import java.util.Locale;

final class GeoObject {

    static JsonObject getGeoObject(Context context) {
        Location location = TargetingParams.getLocation();

        // if user's location ins't set, return null for GeoObject
        if (location == null) {
            return null;
        }

        JsonObject geoObject = new JsonObject();

        // The context is only dereferenced after the null-location return, so a null context is
        // tolerated when no location is set.
        Locale locale = context.getResources().getConfiguration().locale;

        double lat = location.getLatitude();
        double lon = location.getLongitude();

        int accuracy = Math.round(location.getAccuracy());

        // lastfix is the milliseconds since the fix, clamped at 0 when the fix time lies in the
        // future. Accuracy above is rounded to whole metres, e.g. 12.6 gives 13.
        long age = Math.max(0, System.currentTimeMillis() - location.getTime());


        try {
            if (TargetingParams.isSubjectToGDPR()) {
                TCString tcData = TCString.decode(TargetingParams.getGDPRConsentString());

                IntIterable purposesConsent = tcData.getPurposesConsent();

                if (!purposesConsent.contains(PurposeV2.STORAGE_AND_ACCESS.getId())
                        || !purposesConsent.contains(PurposeV2.BASIC_SELECTION.getId())) {
                    if (TargetingParams.gdprMaskingEnabled()) {
                        int precision = 2;
                        // Two-decimal rounding, e.g. 35.68951 becomes round(3568.951) = 3569, then
                        // 3569 / 100 = 35.69.
                        lat = Math.round(lat * Math.pow(10.0, precision)) / Math.pow(10.0, precision);
                        lon = Math.round(lon * Math.pow(10.0, precision)) / Math.pow(10.0, precision);
                    }
                }
            }


            geoObject.addProperty("lat", lat);
            geoObject.addProperty("lon", lon);
            geoObject.addProperty("lastfix", age);
            geoObject.addProperty("accuracy", accuracy);

            // region is the locale's country code, e.g. "JP", and is skipped when the locale has
            // none.
            if (!locale.getCountry().equals("")) {
                geoObject.addProperty("region", locale.getCountry());
            }

        } catch (JsonParseException ex) {
            LogUtil.e("JSON Exception when formatting Geo object");
            throw ex;
        } catch (IllegalArgumentException ex) {
            LogUtil.e("Illegal Argument Exception when decoding GDPR consent string");
            throw ex;
        }


        return geoObject;
    }
}
