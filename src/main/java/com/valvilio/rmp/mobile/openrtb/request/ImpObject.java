/*
 * Builds the impressions array for an ad request, which holds at most one impression keyed by the
 * adspot id. getImpressions walks the supported ad types and adds a video, banner or native
 * sub-object for each; the two private helpers build the banner shapes. Interstitial uses the
 * screen size in dp, while banner uses the requested ad sizes. Custom keywords and the adspot id
 * go into the impression's ext object. A JsonParseException anywhere, including one rethrown by a
 * helper, is swallowed and yields an empty array.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.AdType;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.GAPMobile;
import com.valvilio.rmp.mobile.LogUtil;

import java.util.Set;

final class ImpObject {

    static JsonArray getImpressions(RequestParams params) {

        JsonArray impressionsArray = new JsonArray();

        try {
            JsonObject impPropertyObject = new JsonObject();
            JsonObject impExtPropertyObject = new JsonObject();
            impPropertyObject.addProperty("id", params.getAdspotId());
            impPropertyObject.addProperty("tagid", params.getAdspotId());

            impPropertyObject.addProperty("secure", DebugSettings.getSecureRequests());


            final Set<AdType> supportedAdTypes = params.getSupportedAdTypes();
            // INTERSTITIAL and BANNER both write the 'banner' key, and JsonObject.add replaces an
            // existing key. When both types are present, the one iterated last wins, while instl=1
            // stays set either way.
            for (AdType type : supportedAdTypes) {
                String key;
                JsonObject value;
                switch (type) {
                    case VIDEO:
                        key = "video";
                        value = params.getVideoRequest().toJsonObject();
                        break;
                    case INTERSTITIAL:
                        impPropertyObject.addProperty("instl", 1);
                        key = "banner";
                        value = getInterstitialImpObject();
                        break;
                    case BANNER:
                        key = "banner";
                        value = getBannerImpObject(params);
                        break;
                    case NATIVE:
                        key = "native";
                        value = params.getNativeRequest().toJsonObject();
                        break;
                    default:
                        // other ad types add nothing to the impression
                        continue;
                }

                impPropertyObject.add(key, value);
            }

            // Add custom targeting key-values.

            if (!TextUtils.isEmpty(params.getAdspotId())) {
                impExtPropertyObject.addProperty("adspot_id", params.getAdspotId());
            }

            // Keywords are joined with commas and the last character is cut off, e.g. ["a","b"]
            // builds "a,b," and sends "a,b". The size check keeps substring from running on an
            // empty string.
            if (params.getCustomTargeting().size() > 0) {
                // join keywords with commas, dropping the trailing one
                StringBuilder strBuilder = new StringBuilder();
                for (String keyword : params.getCustomTargeting()) {
                    strBuilder.append(keyword).append(",");
                }
                String customTargeting = strBuilder.toString();

                impExtPropertyObject.addProperty("keywords", customTargeting.substring(0, customTargeting.length() - 1));
            }

            LogUtil.i("GapMobileSdkRequestParams", String.format("key_values pair: %s", String.valueOf(impExtPropertyObject)));

            // ext is always attached, even when it is empty because the adspot id is empty and
            // there are no keywords.
            impPropertyObject.add("ext", impExtPropertyObject);

            impressionsArray.add(impPropertyObject);
        } catch (JsonParseException ignore) {
        }
        return impressionsArray;
    }

    /**
     * Returns a banner object whose single format entry is the screen size in dp, e.g. a 411x891
     * dp screen gives [{"w":411,"h":891}]. Without an application context the format array is
     * empty.
     */
    private static JsonObject getInterstitialImpObject() {

        try {
            JsonObject interstitialImpPropertyObject = new JsonObject();

            JsonArray formatArray = new JsonArray();

            Context context = GAPMobile.getApplicationContext();

            // use size of phone for the interstitial banner size
            if (context != null) {
                JsonObject dimensionJson = new JsonObject();
                // passing in the dp values
                dimensionJson.addProperty("w", context.getResources().getConfiguration().screenWidthDp);
                dimensionJson.addProperty("h", context.getResources().getConfiguration().screenHeightDp);
                formatArray.add(dimensionJson);
            }

            interstitialImpPropertyObject.add("format", formatArray);

            return interstitialImpPropertyObject;
        } catch (JsonParseException ex) {
            LogUtil.e("JSONException Imp", "Error getting interstitial impression object");
            throw ex;
        }
    }

    /**
     * Every requested size becomes a format entry, and the first size iterated also supplies the
     * top-level w and h. For example, sizes 320x50 then 300x250 give w=320, h=50 and two format
     * entries. An empty size set gives no w or h and an empty format array.
     */
    private static JsonObject getBannerImpObject(RequestParams params) {

        // banner has an array of formats, each holding a size, plus top-level 'h' and 'w'

        try {
            JsonObject bannerImpObject = new JsonObject();

            Integer height = null, width = null;
            JsonArray formatArray = new JsonArray();

            final Set<AdSize> adSizeSet = params.getAdSizes();
            for (AdSize size : adSizeSet) {

                //  top-level h & w come from the first size
                if (height == null && width == null) {
                    height = size.getHeight();
                    width = size.getWidth();
                }

                // Create format object
                JsonObject formatObject = new JsonObject();
                formatObject.addProperty("w", size.getWidth());
                formatObject.addProperty("h", size.getHeight());

                formatArray.add(formatObject);
            }

            if (height != null) {
                bannerImpObject.addProperty("h", height);
            }
            if (width != null) {
                bannerImpObject.addProperty("w", width);
            }
            bannerImpObject.add("format", formatArray);

            return bannerImpObject;
        } catch (JsonParseException ex) {
            LogUtil.e("JSONException Imp", "Error getting banner impression object");
            throw ex;
        }
    }
}
