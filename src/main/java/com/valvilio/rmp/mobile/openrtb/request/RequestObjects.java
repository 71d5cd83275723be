/*
 * Assembles the separate parts of the request JSON: the top-level ext block, the regs block with
 * privacy signals, the user block, a geo block that the device object also uses, and a one-element
 * imp array built from RequestParams. Each builder is static and reads global state from
 * TargetingParams and DebugSettings at call time, so values changed there are seen only by the
 * next build. Coordinates are coarsened when GDPR applies, the consent string lacks the storage or
 * ad-selection purpose, and masking is enabled.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.AdType;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.RakutenAdvertisingAds;
import com.valvilio.rmp.mobile.TargetingParams;
import com.valvilio.rmp.mobile.iab.Purpose;
import com.valvilio.rmp.mobile.iab.VendorConsent;
import com.valvilio.rmp.mobile.iab.VendorConsentDecoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/*
 * Holds and returns the different part of the JSON object that will become the POST data.
 */
class RequestObjects {

    /**
     * Returns ext with an empty prebid.targeting object and an rssp object carrying the fixed
     * sdk_version string 1.0.
     */
    static JsonObject getRequestExtData() {
        JsonObject ext = new JsonObject();

        try {
            JsonObject prebid = new JsonObject();

            JsonObject targeting = new JsonObject();
            prebid.add("targeting", targeting);

            ext.add("prebid", prebid);

            JsonObject rsspObj = new JsonObject();

            final String SDK_VERSION = "1.0";
            if (!TextUtils.isEmpty(SDK_VERSION))
                rsspObj.addProperty("sdk_version", SDK_VERSION);

            ext.add("rssp", rsspObj);
        } catch (JsonParseException e) {
            LogUtil.d("Extension getRequestExtData() " + e.getMessage());
            throw e;
        }

        return ext;
    }

    /**
     * Returns null when no location is stored, which callers treat as leaving geo out. context
     * must be non-null because the locale is read from its configuration.
     */
    static JsonObject getGeoObject(Context context) {
        Location location = TargetingParams.getLocation();

        if (location == null) {
            return null;
        }

        JsonObject geoObject = new JsonObject();

        Locale userLocale = context.getResources().getConfiguration().locale;

        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();
        // Accuracy in metres is rounded to the nearest whole number, e.g. 12.6 becomes 13.
        Integer accuracy = Math.round(location.getAccuracy());

        Long epochTime = System.currentTimeMillis();
        // Age in ms since the fix, clamped to 0 for a fix time in the future.
        Long age = Math.max(0, epochTime - location.getTime());

        try {
            // The consent string is decoded only when GDPR applies, so an unset or false flag
            // sends full-precision coordinates.
            Boolean isSubjectToGDPR = TargetingParams.isSubjectToGDPR();
            //Check consent
            if (isSubjectToGDPR != null && TargetingParams.isSubjectToGDPR()) {
                // check if there is a user's consent to access the storage and for ad_select
                VendorConsent consent = VendorConsentDecoder.fromBase64String(TargetingParams.getGDPRConsentString());
                //If the user tries to opt out, Lat & Lon are rounded to 2 decimal places
                if ((!consent.isPurposeAllowed(Purpose.STORAGE_AND_ACCESS) || !consent.isPurposeAllowed(Purpose.AD_SELECTION))
                        && TargetingParams.gdprMaskingEnabled()) {
                    int decimalScale = 2;
                    // Rounding multiplies by 100, rounds and divides back, e.g. latitude 52.520008
                    // becomes 5252.0008, then 5252, then 52.52.
                    Double scale = Math.pow(10, decimalScale);
                    latitude = Math.round(latitude * scale) / scale;
                    longitude = Math.round(longitude * scale) / scale;
                }
            }
            geoObject.addProperty("lat", latitude);
            geoObject.addProperty("lon", longitude);
            geoObject.addProperty("lastfix", age); //(the age of location data in milliseconds)
            geoObject.addProperty("accuracy", accuracy);

            // Region is the locale's country code and is left out when the locale has none.
            if (!userLocale.getCountry().equals("")) {
                geoObject.addProperty("region", userLocale.getCountry());
            }
        } catch (JsonParseException e) {
            LogUtil.e("JSON Exception when formatting Geo object");
            throw e;
        } catch (IllegalArgumentException e) {
            LogUtil.e("Illegal Argument Exception when decoding GDPR consent string");
            throw e;
        }

        return geoObject;
    }

    /*
     * Iterates through the supported ad types and fills a single Imp object with each of them
     */
    static JsonArray getImpArray(RequestParams requestParams) {
        // this is the parent json array
        JsonArray impArray = new JsonArray();

        // Builds a single imp whose id and tagid are both the adspot ID. typeObject is the same
        // object as impObject, so each ad type's sub-object is added directly onto the imp.
        try {
            JsonObject impObject = new JsonObject();
            JsonObject typeObject = impObject;

            // ext
            JsonObject extObj = new JsonObject();
            impObject.addProperty("id", requestParams.getAdspotId());
            impObject.addProperty("tagid", requestParams.getAdspotId());
            impObject.addProperty("secure", DebugSettings.getSecureRequests());
            // iterate over ad types
            for (AdType adType : (HashSet<AdType>) requestParams.getSupportedAdTypes()) {
                JsonObject adTypeObject;

                switch (adType) {
                    case BANNER:
                        adTypeObject = RequestObjects.getBannerImp(requestParams);
                        typeObject.add("banner", adTypeObject);
                        break;
                    case INTERSTITIAL:
                        impObject.addProperty("instl", 1);
                        adTypeObject = RequestObjects.getInterstitialImp(requestParams);
                        typeObject.add("banner", adTypeObject);
                        break;
                    case NATIVE:
                        // NATIVE and VIDEO serialise the request objects held by RequestParams, so
                        // those objects must be non-null whenever their type is listed.
                        adTypeObject = requestParams.getNativeRequest().toJsonObject();
                        typeObject.add("native", adTypeObject);
                        break;
                    case VIDEO:
                        adTypeObject = requestParams.getVideoRequest().toJsonObject();
                        typeObject.add("video", adTypeObject);
                        break;
                }

            }

            if (!TextUtils.isEmpty(requestParams.getAdspotId()))
                extObj.addProperty("adspot_id", requestParams.getAdspotId());

            // Keywords are joined with commas and the trailing comma is cut off, e.g. sports and
            // news give sports,news. The size check keeps the substring from running on an empty
            // string.
            if (requestParams.getCustomTargeting().size() > 0) {
                // convert all keywords to a comma-separated list
                StringBuilder keywordsBuilder = new StringBuilder();
                for (String keyword : (ArrayList<String>) requestParams.getCustomTargeting()) {
                    keywordsBuilder.append(keyword).append(",");
                }
                String keywords = keywordsBuilder.toString();
                keywords = keywords.substring(0, keywords.length() - 1);

                extObj.addProperty("keywords", keywords);
            }
            LogUtil.i("GapMobileSdkRequestParams", String.format("key_values pair: %s", extObj));
            impObject.add("ext", extObj);

            impArray.add(impObject);
        } catch (JsonParseException e) {
            // the array is returned without the imp object
        }

        return impArray;
    }

    /**
     * Builds one format entry from the current screen size in dp; without an application context
     * the format array is sent empty.
     */
    private static JsonObject getInterstitialImp(RequestParams requestParams) {
        JsonObject interstitialObj;
        try {
            interstitialObj = new JsonObject();
            JsonArray adFormatsArray = new JsonArray();
            Context context = RakutenAdvertisingAds.getApplicationContext();
            if (context != null) {
                // Get the size of the device
                JsonObject sizeObject = new JsonObject();
                sizeObject.addProperty("w", context.getResources().getConfiguration().screenWidthDp);
                sizeObject.addProperty("h", context.getResources().getConfiguration().screenHeightDp);
                // Add to the array of "formats"
                adFormatsArray.add(sizeObject);
            }
            // Put the "format" array inside the interstitial object
            interstitialObj.add("format", adFormatsArray);
        } catch (JsonParseException e) {
            Log.e("JSONException Imp", "Error getting interstitial impression object");
            throw e;
        }
        return interstitialObj;
    }

    /**
     * Lists every ad size as a format entry and copies the first size iterated into the banner's
     * own w and h. For example, sizes 728x90 then 320x50 give w 728 and h 90 plus both formats.
     * With no sizes, only an empty format array is added.
     */
    private static JsonObject getBannerImp(RequestParams requestParams) {
        JsonObject bannerObject;
        try {
            bannerObject = new JsonObject();
            // the h and w currently are for the first format
            Integer h = null;
            Integer w = null;
            Iterator it;
            // "format": [{"w":728,"h":90},{"w":320,"h":50}]
            JsonArray adFormatsArray = new JsonArray();
            for (it = requestParams.getAdSizes().iterator(); it.hasNext(); ) {
                AdSize adSize = (AdSize) it.next();
                if (h == null && w == null) {
                    h = adSize.getHeight();
                    w = adSize.getWidth();
                }
                // Get the size of the banner
                JsonObject sizeObject = new JsonObject();
                sizeObject.addProperty("w", adSize.getWidth());
                sizeObject.addProperty("h", adSize.getHeight());

                // Add to the array of "formats"
                adFormatsArray.add(sizeObject);
            }
            // add the height and width to the banner object
            if (h != null) {
                bannerObject.addProperty("h", h);
            }
            if (w != null) {
                bannerObject.addProperty("w", w);
            }
            // Put the "format" array inside the banner object
            bannerObject.add("format", adFormatsArray);
        } catch (JsonParseException e) {
            Log.e("JSONException Imp", "Error getting banner impression object");
            throw e;
        }
        return bannerObject;
    }

    /**
     * gdpr is 1 or 0 only when the GDPR flag is set, and us_privacy is added only when the CCPA
     * string is non-empty. ext is added even when it ends up empty.
     */
    static JsonObject getRegsObject() {
        JsonObject regs = new JsonObject();

        try {
            JsonObject EXT = new JsonObject();

            if (TargetingParams.isSubjectToGDPR() != null)
                EXT.addProperty("gdpr", TargetingParams.isSubjectToGDPR() ? 1 : 0);

            if (!TextUtils.isEmpty(TargetingParams.getCCPAString())) {
                EXT.addProperty("us_privacy", TargetingParams.getCCPAString());
            }

            regs.add("ext", EXT);
        } catch (JsonParseException e) {
            LogUtil.d("Regs getRegsObject() " + e.getMessage());
            throw e;
        }

        return regs;
    }

    /**
     * Adds id, yob, gender, keywords and geo only when each has a value. yob must be positive, and
     * gender maps to M, F or O, with any other value omitted.
     */
    static JsonObject getUserObject(Context context, String userId, ArrayList keywords) {
        JsonObject user = new JsonObject();

        try {

            if (!TextUtils.isEmpty(userId)) {
                user.addProperty("id", userId);
            }

            if (TargetingParams.getYearOfBirth() > 0) {
                user.addProperty("yob", TargetingParams.getYearOfBirth());
            }

            String genderSymbol = "";
            switch (TargetingParams.getGender()) {
                case MALE:
                    genderSymbol = "M";
                    break;
                case FEMALE:
                    genderSymbol = "F";
                    break;
                case OTHER:
                    genderSymbol = "O";
                    break;
                default:
            }
            // set M/F/O for male/female/other
            if (!genderSymbol.equals("")) {
                user.addProperty("gender", genderSymbol);
            }

            // Keywords here keep a trailing comma, e.g. sports and news give "sports,news,". An
            // empty list leaves the string empty, so the field is skipped.
            StringBuilder keywordsBuilder = new StringBuilder();
            for (String keyword : (ArrayList<String>) keywords) {
                keywordsBuilder.append(keyword).append(",");
            }
            String keywordString = keywordsBuilder.toString();

            if (!TextUtils.isEmpty(keywordString)) {
                user.addProperty("keywords", keywordString);
            }

            // This builds a geo object separate from the one in the device object, from the same
            // location and with the same masking.
            JsonObject geoObject = RequestObjects.getGeoObject(context);
            if (geoObject != null) {
                user.add("geo", geoObject);
            }
            LogUtil.i("GapMobileSdkRequestParams", String.format("user params: %s", user));

            // The consent string is attached whenever the GDPR flag is set, whether it is true or
            // false.
            if (TargetingParams.isSubjectToGDPR() != null) {
                JsonObject extObject = new JsonObject();
                extObject.addProperty("consent", TargetingParams.getGDPRConsentString());
                LogUtil.i("GapMobileSdkRequestParams", String.format("isSubjectToGDPR=[%b], consent=%s", TargetingParams.isSubjectToGDPR(), extObject));
                user.add("ext", extObject);
            }
        } catch (JsonParseException e) {
            LogUtil.d("User getUserObject() " + e.getMessage());
            throw e;
        }

        return user;
    }
}
