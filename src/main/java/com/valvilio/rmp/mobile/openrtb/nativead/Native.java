/*
 * Models an OpenRTB native ad in both directions. Builder and AdChoicesBuilder fill one shared
 * Native with request assets and layout bindings, and toJsonObject turns those assets into the
 * request payload. fromJSON parses a response into a new Native holding the received assets, link
 * and event trackers. Asset ids come from the current list size, so the order of the with... calls
 * fixes each asset's id. Getters hand out the live collections themselves, not copies.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Native {

    public static final String NATIVE_KEY = "native";

    private final int context;
    private final int contextSubtype;
    private final int placementType;
    private final int placementCount;
    private String version;
    private Link link;
    /**
     * Request assets get ids 1, 2, 3 in insertion order, while
     * parsed assets keep the ids read from JSON.
     */
    private final ArrayList<Asset> assets = new ArrayList<>();
    private final ArrayList<EventTracker> eventTrackers = new ArrayList<>();
    /**
     * Distinct event types seen across parsed trackers, kept in first-seen order. Only fromJSON
     * fills it.
     */
    private final ArrayList<EventType> availableEventTypes = new ArrayList<>();

    /**
     * Maps an asset id to a view id through setCustomDataBinding. Binding the same asset id again
     * replaces the earlier view id.
     */
    private final HashMap<Integer,Integer> customDataBindings = new HashMap<>();
    private Integer customLayoutId;

    /**
     * Fixed request values: context 1, subtype 10, placement type 1, count 1 and version "1.2".
     * fromJSON can later overwrite only the version.
     */
    public Native() {
        context = 1;
        contextSubtype = 10;
        placementType = 1;
        placementCount = 1;
        version = "1.2";
    }

    /**
     * Starts from a default Native, so a response without "ver" keeps "1.2". Each collection is
     * filled only when its key is present.
     */
    public static Native fromJSON(JsonObject nMapIn) {
        Native nObj = new Native();

        try {
            if (nMapIn.has("ver")) {
                nObj.version = nMapIn.getAsJsonPrimitive("ver").getAsString();
            }
            if (nMapIn.has("assets")) {
                JsonArray assets = nMapIn.getAsJsonArray("assets");
                for (int i = 0; i < assets.size(); i++) {
                    Asset asset;
                    JsonObject assetObj = assets.get(i).getAsJsonObject();
                    // Picks the asset kind by which key is present, checked in the order title,
                    // img, link, and falls back to data. Every asset object must carry a numeric
                    // "id", which is passed to the chosen parser.
                    if (assetObj.has("title")) {
                        asset = Title.fromJSON(assetObj.getAsJsonObject("title"), assetObj.getAsJsonPrimitive("id").getAsInt());
                    } else if (assetObj.has("img")) {
                        asset = Img.fromJSON(assetObj.getAsJsonObject("img"), assetObj.getAsJsonPrimitive("id").getAsInt());
                    } else if (assetObj.has("link")) {
                        asset = LinkData.fromJSON(assetObj.getAsJsonObject("link"), assetObj.getAsJsonPrimitive("id").getAsInt());
                    } else {
                        asset = Data.fromJSON(assetObj.getAsJsonObject("data"), assetObj.getAsJsonPrimitive("id").getAsInt());
                    }
                    nObj.assets.add(asset);
                }
            }
            if (nMapIn.has("link")) {
                nObj.link = Link.fromJSON(nMapIn.getAsJsonObject("link"));
            }
            if (nMapIn.has("eventtrackers")) {
                JsonArray eventTrackers = nMapIn.getAsJsonArray("eventtrackers");
                for (int i = 0; i < eventTrackers.size(); i++) {
                    EventTracker tracker = EventTracker.fromJSON(eventTrackers.get(i).getAsJsonObject());
                    nObj.eventTrackers.add(tracker);
                    // Adds each type once, so two trackers with the same event type leave a single
                    // entry.
                    if (!nObj.availableEventTypes.contains(tracker.getEventType()))
                        nObj.availableEventTypes.add(tracker.getEventType());
                }
            }
        } catch (JsonParseException e) {
            // Logs and rethrows, so a malformed response reaches the caller instead of yielding a
            // partly filled Native.
            Log.d("Native Error", "Error thrown parsing JSON Object " + e.getMessage());
            throw e;
        }

        return nObj;
    }

    public String getURL() {
        return link.getUrl();
    }

    public List<String> getClickTrackers() {
        return link.getClickTrackers();
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public List<EventTracker> getEventTrackers() {
        return eventTrackers;
    }

    public List<EventType> getAvailableEventTypes() {
        return availableEventTypes;
    }

    public Integer getCustomLayoutId() {
        return customLayoutId;
    }

    public HashMap<Integer, Integer> getCustomDataBindings() {
        return customDataBindings;
    }

    public void setCustomDataBinding(int assetId, int viewId) {
        customDataBindings.put(assetId,viewId);
    }

    /**
     * Serializes only the fixed fields and the assets. Link, trackers, bindings and layout id are
     * not written.
     */
    public JsonObject toJsonObject() {
        JsonObject nRequest;
        JsonObject nJsonObject;

        nRequest = new JsonObject();
        nRequest.addProperty("ver", version);
        nRequest.addProperty("context", context);
        nRequest.addProperty("contextsubtype", contextSubtype);
        nRequest.addProperty("plcmttype", placementType);
        nRequest.addProperty("plcmtcnt", placementCount);

        JsonArray assetArray = new JsonArray();
        for (Asset asset : assets) {
            assetArray.add(asset.toJsonObject());
        }

        nRequest.add("assets", assetArray);

        nJsonObject = new JsonObject();
        // The request object is stored as a JSON string under "request", not as a nested object,
        // so its quotes appear escaped in the outer JSON.
        nJsonObject.addProperty("request", nRequest.toString());
        return nJsonObject;
    }

    public void setTitle(int length) {
        // The id is one past the current size. For example, after withTitle and withSummary, a
        // following withIconImg gets id 3.
        int assetId = assets.size() + 1;
        // Title asset with required value 1 and the given length as its "len".
        Title title = new Title(assetId,1,length);
        assets.add(title);
    }

    public void setSummary(int length) {
        int assetId = assets.size() + 1;
        Data desc = new Data(assetId,DataAssetType.DESC.getValue(),length);
        assets.add(desc);
    }

    public void setIconImg(int width, int height) {
        int assetId = assets.size() + 1;
        Img iconImg = new Img(assetId,1,width,height, ImageAssetType.ICON.getValue());
        assets.add(iconImg);
    }

    public void setMainImg(int width, int height) {
        int assetId = assets.size() + 1;
        Img mainImg = new Img(assetId,1,width,height, ImageAssetType.MAIN.getValue());
        assets.add(mainImg);
    }

    public void setPromotedBy(int length) {
        int assetId = assets.size() + 1;
        Data promoted = new Data(assetId, DataAssetType.SPONSORED.getValue(),length);
        assets.add(promoted);
    }

    public void setCta(int length) {
        int assetId = assets.size() + 1;
        Data cta = new Data(assetId, DataAssetType.CTA_TEXT.getValue(),length);
        assets.add(cta);
    }

    public void setCustomLayoutId(int resId) {
        customLayoutId = resId;
    }

    /**
     * Edits the Native of the Builder it was made from. build returns that Builder, so chaining
     * can go on with the other with... calls.
     */
    public static class AdChoicesBuilder {
        private Builder builder;

        private AdChoicesBuilder(Builder builder){
            this.builder = builder;
        }

        public AdChoicesBuilder withAdChoicesLayout(int resId){
            builder.nativeAd.setCustomLayoutId(resId);
            return this;
        }

        public AdChoicesBuilder withCustomAdChoicesAsset(int assetId, int viewId){
            builder.nativeAd.setCustomDataBinding(assetId,viewId);
            return this;
        }

        public Builder build(){
            return builder;
        }
    }

    public static class Builder {
        private final Native nativeAd;

        public Builder() {
            nativeAd = new Native();
        }

        public Builder withTitle(int value) {
            nativeAd.setTitle(value);
            return this;
        }

        public Builder withSummary(int value) {
            nativeAd.setSummary(value);
            return this;
        }

        public Builder withIconImg(int width, int height) {
            nativeAd.setIconImg(width, height);
            return this;
        }

        public Builder withMainImg(int width, int height) {
            nativeAd.setMainImg(width, height);
            return this;
        }

        public Builder withPromotedBy(int value) {
            nativeAd.setPromotedBy(value);
            return this;
        }

        public Builder withCTA(int value) {
            nativeAd.setCta(value);
            return this;
        }

        public AdChoicesBuilder withAdChoicesBuilder() {
            return new AdChoicesBuilder(this);
        }

        /**
         * Returns the same instance on every call, so later with... calls still change a Native
         * that was already handed out.
         */
        public Native build() {
            return nativeAd;
        }

    }

}
