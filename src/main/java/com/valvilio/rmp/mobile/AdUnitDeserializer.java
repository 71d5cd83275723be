/*
 * Rebuilds a cached result entity from JSON. It reads the adType name, picks the concrete unit
 * class for that type, and has the context deserialize the nested adUnit object into that class.
 * The entity is then built from the type, the unit and creationTime.
 */
package com.valvilio.rmp.mobile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AdUnitDeserializer
        implements JsonDeserializer<RsspResultKeeper.Entity<AdUnit>> {

    @Override
    public RsspResultKeeper.Entity<AdUnit> deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            //get ad type
            AdType adType = AdType.valueOf(
                    json.getAsJsonObject().get("adType").getAsString()
            );
            //get real ad unit class according to adType
            Class unitClass = null;
            // The switch covers every AdType constant, so unitClass is never null after it.
            switch (adType) {
                case INTERSTITIAL:
                    unitClass = InterstitialAdUnit.class;
                    break;
                case BANNER:
                    unitClass = BannerAdUnit.class;
                    break;
                case NATIVE:
                    unitClass = NativeAdUnit.class;
                    break;
                case HYBRID:
                    unitClass = HybridAdUnit.class;
                    break;
                case VIDEO:
                    unitClass = VideoAdUnit.class;
                    break;
            }

            //deserialize AdUnit by corresponding class
            AdUnit adUnit = null;
            // A missing adUnit yields an entity with a null unit, but adType and creationTime are
            // both required.
            if (json.getAsJsonObject().get("adUnit") != null) {
                adUnit = context.deserialize(
                        json.getAsJsonObject().get("adUnit").getAsJsonObject(), unitClass
                );
            }
            //get creation time
            long creationTime = json.getAsJsonObject()
                    .get("creationTime").getAsLong();

            return new RsspResultKeeper.Entity<>(adType, adUnit, creationTime);
        } catch (Exception e) {
            // Any failure, including an unknown adType name rejected by valueOf, is rethrown as
            // JsonParseException with the original cause attached.
            throw new JsonParseException("Failed deserialize json", e);
        }
    }
}
