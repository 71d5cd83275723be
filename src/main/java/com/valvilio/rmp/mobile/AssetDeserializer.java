/*
 * Turns one native-ad asset JSON object into the matching asset subclass, chosen by which field
 * the object contains, and passes its id along as the type.
 */
package com.valvilio.rmp.mobile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.openrtb.nativead.Asset;
import com.valvilio.rmp.mobile.openrtb.nativead.Img;
import com.valvilio.rmp.mobile.openrtb.nativead.LinkData;
import com.valvilio.rmp.mobile.openrtb.nativead.Title;

import java.lang.reflect.Type;

public class AssetDeserializer implements JsonDeserializer<Asset> {

    @Override
    public Asset deserialize(JsonElement json,
                             Type typeOfT,
                             JsonDeserializationContext context) {
        try {
            JsonObject assetObj = json.getAsJsonObject();
            int type = assetObj.get("id").getAsInt();
            // The fields are checked in the order url, text, value, so an object with both url and
            // text becomes an Img.
            if (assetObj.has("url"))
                return Img.fromJSON(assetObj, type);
            else if (assetObj.has("text"))
                return Title.fromJSON(assetObj, type);
            else if (assetObj.has("value"))
                return LinkData.fromJSON(assetObj, type);

            // An object with none of the recognised fields gives null rather than an error, while
            // a missing id throws and is wrapped below.
            return null;
        } catch (Exception e) {
            throw new JsonParseException("Failed deserialize json", e);
        }
    }

}
