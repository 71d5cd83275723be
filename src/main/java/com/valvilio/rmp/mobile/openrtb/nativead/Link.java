/*
 * Holds a native ad link's url and its click tracker urls, parsed from a JSON object by fromJSON.
 * The tracker list starts empty and is filled only from a clicktrackers array.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class Link {
    private String url;
    private ArrayList<String> clickTrackers;

    Link(String url){
        this.url = url;
        this.clickTrackers = new ArrayList<>();

    }

    static Link fromJSON(JsonObject jsonObject){
        try{
            String url;
            // A missing url key gives an empty string rather than null.
            url = jsonObject.has("url") ?
                    jsonObject.getAsJsonPrimitive("url")
                    .getAsString() : "";
            Link l = new Link(url);
            if(jsonObject.has("clicktrackers")){
                JsonArray clickTrackers;
                clickTrackers = jsonObject.getAsJsonArray("clicktrackers");
                for(int i=0; i<clickTrackers.size(); i++) {
                    String c = clickTrackers.get(i).getAsString();
                    l.clickTrackers.add(c);
                }
            }
            return l;
        }catch (JsonParseException e){
            // The exception is logged and then rethrown, so the caller still receives the parse
            // error.
            Log.d("Link Error","Error thrown parsing JSON Object "+e.getMessage());
            throw e;
        }

    }

    public String getUrl(){
        return url;
    }
    public ArrayList<String> getClickTrackers() {
        // Returns the stored list itself, so changes to it change this link.
        return clickTrackers;
    }

}
