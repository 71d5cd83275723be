/*
 * Carries the inputs of one ad request: ad types, sizes, keywords, custom targeting, an optional
 * native or video description, a user id and an ad spot id. Every constructor chains into the
 * first one, which creates the supported-type set from the single given type. getPostData then
 * reads these fields and assembles the OpenRTB body through helper builders for imp, device, app,
 * user, regs and ext. Each call draws a fresh random transaction id.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.AdType;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.GAPMobile;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;
import com.valvilio.rmp.mobile.openrtb.videoad.Video;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class RequestParams {
    private ArrayList<String> keywords;
    private ArrayList<String> customTargeting;

    private String userId;

    private Native nativeRequest;
    private Video videoRequest;

    private HashSet<AdType> supportedAdTypes;
    private HashSet<AdSize> adSizes;

    private String adspotId;

    public RequestParams(AdType adType, HashSet<AdSize> adSizes, ArrayList<String> keywords,
                         ArrayList<String> customTargeting) {
        this.adSizes = adSizes;
        this.keywords = keywords;
        this.customTargeting = customTargeting;

        supportedAdTypes = new HashSet<>();
        supportedAdTypes.add(adType);
    }

    /**
     * Sizes stay null here, and only the native request is added on top of the base constructor.
     */
    public RequestParams(AdType adType, ArrayList<String> keywords,
                         ArrayList<String> customTargeting, Native nativeRequest) {
        this(adType, null, keywords, customTargeting);
        this.nativeRequest = nativeRequest;

    }

    public RequestParams(AdType adType, HashSet<AdSize> adSizes, ArrayList<String> keywords,
                         ArrayList<String> customTargeting, Native nativeRequest) {
        this(adType, adSizes, keywords, customTargeting);
        this.nativeRequest = nativeRequest;
    }

    /**
     * Unlike the sized video constructor, this one leaves the supported types holding only the
     * given type.
     */
    public RequestParams(AdType adType, ArrayList<String> keywords,
                         ArrayList<String> customTargeting, Video videoRequest) {
        this(adType, null, keywords, customTargeting);
        this.videoRequest = videoRequest;
    }

    public RequestParams(AdType adType, HashSet<AdSize> adSizes, ArrayList<String> keywords,
                         ArrayList<String> customTargeting, Video videoRequest) {
        this(adType, adSizes, keywords, customTargeting);
        this.videoRequest = videoRequest;
        // Adds VIDEO beside the given type, so passing any other type yields a set of two entries.
        supportedAdTypes.add(AdType.VIDEO);
    }


    /**
     * Reads the application context from GAPMobile. User id and keywords are read at
     * call time, so setUserId must run before this for the user object to include the id.
     */
    public static JsonObject getPostData(RequestParams paramObj) {

        Context context = GAPMobile.getApplicationContext();
        JsonObject postData = new JsonObject();

        try {

            // One UUID serves both as the request id and as source.tid, which ties the two
            // together.
            String transactionId = UUID.randomUUID().toString();

            postData.addProperty("id", transactionId);

            // The test flag is sent as 1 or 0, not as a boolean.
            postData.addProperty("test", DebugSettings.getIsTestRequest() ? 1 : 0);

            //source object
            JsonObject source = new JsonObject();
            source.addProperty("tid", transactionId);
            postData.add("source", source);

            //imp
            JsonArray nImpressions = ImpObject.getImpressions(paramObj);
            // Each section is added only when its builder returned something non-empty; for
            // example, an empty imp array leaves "imp" out entirely.
            if (nImpressions.size() > 0) {
                postData.add("imp", nImpressions);
            }

            //device object
            JsonObject device = DeviceObject.buildDeviceObject(context);
            if (device.size() > 0) {
                postData.add("device", device);
            }

            //app object
            JsonObject app = AppObjectBuilder.getAppObject(context);
            // The app builder always adds an "ext" member, so this check passes whenever that
            // builder returns normally.
            if (app.size() > 0) {
                postData.add("app", app);
            }

            //user object
            JsonObject user = UserObject.getUserObject(context, paramObj.userId, paramObj.keywords);
            if (user.size() > 0) {
                postData.add("user", user);
            }

            //regs object
            JsonObject regs = RegsObject.getRegsObject();
            if (regs.size() > 0) {
                postData.add("regs", regs);
            }

            //ext object
            JsonObject extension = ExtensionObject.getRequestExtData();
            if (extension.size() > 0) {
                postData.add("ext", extension);
            }

        } catch (JsonParseException e) {
            LogUtil.e("Error in Request - getPostData() " + e.getMessage());
            throw e;
        } catch (IllegalArgumentException e) {
            LogUtil.e("Error in Request - getPostData() " + e.getMessage());
            throw e;
        }
        LogUtil.d("Request -> Sending post data");

        return postData;
    }

    public HashSet<AdSize> getAdSizes() {
        return adSizes;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public Native getNativeRequest(){
        return nativeRequest;
    }

    public Video getVideoRequest() {
        return videoRequest;
    }

    public String getAdspotId() {
        return adspotId;
    }

    public void setAdspotId(String adspotId) {
        this.adspotId = adspotId;
    }

    public HashSet<AdType> getSupportedAdTypes() {
        return supportedAdTypes;
    }

    public void addSupportedAdType(AdType adType) {
        // Adding a type that is already present leaves the set unchanged.
        if (!supportedAdTypes.contains(adType)) {
            supportedAdTypes.add(adType);
        }
    }

    public ArrayList<String> getCustomTargeting() {
        return customTargeting;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
