/*
 * Checks Native both ways under Robolectric: fromJSON reads a native response into typed assets, a
 * link with click trackers and event trackers, and Builder then toJsonObject writes the asset
 * request as a JSON string.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Covers the native asset rules: Native.fromJSON reading a response and toJsonObject writing the
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeParsingTest {

    /**
     * Gson's parseString is lenient, which lets the literals below use unquoted keys and single
     * quotes.
     */
    private static Native parse(String json) {
        return Native.fromJSON(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void fromJsonPicksAssetsByKeyAndReadsLinkAndTrackers() {
        // Each asset's class comes from which key it holds (data, img, link, title), not from its
        // id, and the response order is kept.
        Native ad = parse("{assets:[{id:7,data:{value:'Install'}},{id:3,img:{url:'http://a/i.png',w:5,h:6}},"
                + "{id:9,link:{url:'http://a/land'}},{id:4,title:{text:'Hi'}}],"
                + "link:{url:'http://a/l',clicktrackers:['http://a/c1','http://a/c2']},"
                + "eventtrackers:[{event:2,method:1,url:'http://a/v'},{event:1,method:2,url:'http://a/js'}]}");
        List<Asset> assets = ad.getAssets();
        assertEquals(Data.class, assets.get(0).getClass());
        assertEquals("Install", ((Data) assets.get(0)).getValue());
        assertEquals("http://a/i.png", ((Img) assets.get(1)).getUrl());
        assertEquals("http://a/land", ((LinkData) assets.get(2)).getValue());
        assertEquals("Hi", ((Title) assets.get(3)).getText());
        int[] ids = {7, 3, 9, 4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], assets.get(i).getId());
        }
        assertEquals("http://a/l", ad.getURL());
        assertEquals(List.of("http://a/c1", "http://a/c2"), ad.getClickTrackers());
        // Event 2 maps to VIEWABLE_MRC50 and event 1 to IMPRESSION; method 2 is METHOD_JS.
        EventTracker impression = ad.getEventTrackers().get(1);
        assertEquals(EventType.VIEWABLE_MRC50, ad.getEventTrackers().get(0).getEventType());
        assertEquals(EventType.IMPRESSION, impression.getEventType());
        assertEquals(EventTracker.METHOD_JS, impression.getMethod());
        assertEquals("http://a/js", impression.getUrl());
    }

    @Test
    public void fromJsonRethrowsOnMalformedInput() {
        // In order: an asset without id, assets as an object, clicktrackers as a string, a tracker
        // without method, and a non-numeric width; each must end in a RuntimeException, the JSON
        // serving as the failure message.
        String[] bad = {"{assets:[{title:{text:'no id'}}]}", "{assets:{}}",
                "{link:{url:'u',clicktrackers:'c'}}", "{eventtrackers:[{event:1,url:'no method'}]}",
                "{assets:[{id:1,img:{url:'u',w:'wide'}}]}"};
        for (String json : bad) {
            assertThrows(json, RuntimeException.class, () -> parse(json));
        }
    }

    @Test
    public void toJsonObjectWritesAssetsAsRequestStringInCallOrder() {
        // Call order sets ids: the main image becomes id 1, the CTA id 2, and so on to the summary
        // at id 6; the title and both images are required, the data assets not.
        JsonElement request = new Native.Builder().withMainImg(600, 300).withCTA(15).withTitle(30)
                .withPromotedBy(20).withIconImg(50, 50).withSummary(90).build().toJsonObject().get("request");
        // The request object is stored as a JSON string, so it is parsed a second time.
        assertTrue(request.getAsJsonPrimitive().isString());
        JsonObject parsed = JsonParser.parseString(request.getAsString()).getAsJsonObject();
        assertEquals(JsonParser.parseString("[{id:1,required:1,img:{type:3,w:600,h:300}},"
                + "{id:2,required:0,data:{type:12,len:15}},{id:3,required:1,title:{len:30}},"
                + "{id:4,required:0,data:{type:1,len:20}},{id:5,required:1,img:{type:1,w:50,h:50}},"
                + "{id:6,required:0,data:{type:2,len:90}}]"), parsed.get("assets"));
        assertEquals("1.2", parsed.get("ver").getAsString());
    }
}
