/*
 * Title asset that carries a maximum length when requested and the received text when parsed.
 * fromJSON builds it from the text, which sets length to the text's character count, and then
 * assigns the id directly.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class Title extends Asset {
    private int length;
    private String text;

    Title(String text){
        this.text = text;
        length = text.length();
    }

    public Title(int length){
        this.length = length;
    }

    public Title(int id, int required, int length){
        super(id,required);
        this.length = length;
    }

    public static Title fromJSON(JsonObject titleMap, int id){
        String text = "";
        try {
            if (titleMap.has("text")) {
                text = titleMap.getAsJsonPrimitive("text").getAsString();
            }
        }
        catch(JsonParseException e){
            Log.d("Title Error","Error thrown parsing JSON Object " + e.getMessage());
            throw e;
        }
        // An absent "text" key yields an empty title with length 0.
        Title t = new Title(text);
        t.id = id;
        return t;
    }

    /**
     * @return text
     */
    public String getText() {
        return text;
    }

    @Override
    final JsonObject toJsonObject() {
        // Only the length is written, under "len"; received text is never sent back.
        JsonObject nAsset = getBaseJsonObject();
        JsonObject nTitle = new JsonObject();
        nTitle.addProperty("len", length);
        nAsset.add("title", nTitle);
        return nAsset;
    }

}
