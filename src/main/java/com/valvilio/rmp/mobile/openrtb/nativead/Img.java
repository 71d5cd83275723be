/*
 * Image asset: requested by image type and size, received as a URL with its size.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import com.google.gson.JsonObject;

/**
 * Img fills the Asset role for images: the public constructor describes a requested image for
 * toJsonObject, and fromJSON builds one from a received image object.
 */
public class Img extends Asset {
    private int type;
    private int w;
    private int h;
    private String url;

    /**
     * Used only by fromJSON, which sets id directly instead of going through super(id, required).
     */
    Img() {
    }

    public Img(int id, int required, int width, int height, int type) {
        super(id, required);
        this.w = width;
        this.h = height;
        this.type = type;
    }

    /**
     * Reads a received image object ({"url", "w", "h"}); missing fields stay empty.
     */
    public static Img fromJSON(JsonObject imgMap, int id) {
        Img img = new Img();
        // The id is passed in by the caller rather than read from imgMap.
        img.id = id;
        if (imgMap.has("url")) {
            img.url = imgMap.getAsJsonPrimitive("url").getAsString();
        }
        // A missing w or h leaves that int field at 0, just as a missing url leaves url null.
        if (imgMap.has("w")) {
            img.w = imgMap.getAsJsonPrimitive("w").getAsInt();
        }
        if (imgMap.has("h")) {
            img.h = imgMap.getAsJsonPrimitive("h").getAsInt();
        }
        if (imgMap.has("type")) {
            img.type = imgMap.getAsJsonPrimitive("type").getAsInt();
        }
        return img;
    }

    public String getUrl() {
        return url;
    }

    @Override
    JsonObject toJsonObject() {
        // getBaseJsonObject comes from Asset, and the image fields are nested under "img" in it; a
        // 1200x627 main image, for example, adds {"img":{"type":3,"w":1200,"h":627}}.
        JsonObject nAsset = getBaseJsonObject();
        JsonObject nImg = new JsonObject();
        nImg.addProperty("type", type);
        nImg.addProperty("w", w);
        nImg.addProperty("h", h);
        nAsset.add("img", nImg);
        return nAsset;
    }
}
