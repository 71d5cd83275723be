/*
 * Tests NativeAd end to end against the local auction server using the four-asset request() shared
 * with other tests. The loaded unit's assets, the asset request sent inside the imp, and the views
 * filled by NativeAdViewBinder are checked. Impression tracking fires only once the view is
 * attached and laid out. A click reaches the listener and the click tracker without a second
 * impression. Markup that is not a JSON object fails with the internal error code.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valvilio.rmp.mobile.openrtb.nativead.Data;
import com.valvilio.rmp.mobile.openrtb.nativead.Img;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;
import com.valvilio.rmp.mobile.openrtb.nativead.Title;
import com.valvilio.rmp.mobile.test.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Covers NativeAd: loading a NativeAdUnit from a Native request, rendering it with a
 * NativeAdViewBinder, impression and click tracking, and failing on native markup that can't be
 * parsed.
 */
public class NativeAdTest extends AuctionTestBase {
    /**
     * Exactly 25 characters long, the length request() asks for with withTitle(25).
     */
    static final String TITLE = "Stand-in ad title for tes";
    static final String SUMMARY = "This is a stand-in ad description served by the local auction server.";

    /**
     * Asks for title, summary, icon and main image as asset ids 1 to 4. Each id is paired with a
     * view id of the native_ad layout through withCustomAdChoicesAsset.
     */
    static Native request() {
        return new Native.Builder().withTitle(25).withSummary(90).withIconImg(80, 80).withMainImg(600, 300)
                .withAdChoicesBuilder().withCustomAdChoicesAsset(1, R.id.native_title)
                .withCustomAdChoicesAsset(2, R.id.native_summary).withCustomAdChoicesAsset(3, R.id.native_icon)
                .withCustomAdChoicesAsset(4, R.id.native_main).build().build();
    }

    /**
     * Throws ClassCastException if the ImageView holds no BitmapDrawable, so callers await the
     * drawable first.
     */
    static int bitmapWidth(View view, int id) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void loadsRendersAndTracksNativeAd() {
        NativeAd ad = new NativeAd(context, "native-test-load");
        Recorder<NativeAdUnit> recorder = new Recorder<>();
        ad.setAdListener(recorder);
        ad.loadAd(request());
        await(() -> recorder.loaded != null || recorder.failed != null);
        assertNull(recorder.failed);

        NativeAdUnit unit = recorder.loaded;
        List<?> assets = unit.getNativeResponse().getAssets();
        // Image URLs are served from the same host as the auction, so stripping the auction path
        // gives their base.
        String base = server.url().replace("/openrtb2/auction", "");
        // The response keeps the request's order: title, summary data, icon image, main image.
        assertEquals(4, assets.size());
        assertEquals(TITLE, ((Title) assets.get(0)).getText());
        assertEquals(SUMMARY, ((Data) assets.get(1)).getValue());
        assertEquals(base + "/img/80x80.png", ((Img) assets.get(2)).getUrl());
        assertEquals(base + "/img/600x300.png", ((Img) assets.get(3)).getUrl());

        // The native asset request travels as a JSON string in imp.native.request, so it is parsed
        // a second time.
        String sent = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject()
                .getAsJsonObject("native").get("request").getAsString();
        JsonArray asked = JsonParser.parseString(sent).getAsJsonObject().getAsJsonArray("assets");
        // Only the summary is optional (required 0). The icon is image type 1 and the main image
        // type 3, each with the requested size. Unquoted keys parse because JsonParser.parseString
        // reads leniently.
        assertEquals(JsonParser.parseString("[{id:1,required:1,title:{len:25}},{id:2,required:0,data:{type:2,len:90}},"
                + "{id:3,required:1,img:{type:1,w:80,h:80}},{id:4,required:1,img:{type:3,w:600,h:300}}]"), asked);

        ad.registerViewBinder(NativeAdViewBinder.Builder(R.layout.native_ad));
        View view = ad.renderAdView(unit);
        assertEquals(TITLE, ((TextView) view.findViewById(R.id.native_title)).getText().toString());
        assertEquals(SUMMARY, ((TextView) view.findViewById(R.id.native_summary)).getText().toString());
        ImageView icon = view.findViewById(R.id.native_icon);
        ImageView main = view.findViewById(R.id.native_main);
        // Images load asynchronously, so widths can only be read once both drawables are set.
        await(() -> icon.getDrawable() != null && main.getDrawable() != null);
        assertEquals(80, bitmapWidth(view, R.id.native_icon));
        assertEquals(600, bitmapWidth(view, R.id.native_main));
        // Rendering alone must not count an impression.
        assertEquals(0, recorder.impressions);

        // Attaching the view to an Activity is what lets the impression tracker fire; the layout
        // pass and looper idle then deliver the listener callback.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        await(() -> server.hits("/track/imp") == 1);
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.impressions);

        view.performClick();
        assertSame(unit, recorder.clicked);
        await(() -> server.hits("/track/click") == 1);
        // The click fires its tracker once, and the impression tracker still has its single hit.
        assertEquals(1, server.hits("/track/imp"));
    }

    @Test
    public void markupThatIsNotAJsonObjectFails() throws Exception {
        // One case that is not JSON at all and one that is valid JSON but an array instead of an
        // object.
        for (String adm : new String[] {"{not json", "[1,2]"}) {
            answerWith(bidWith(adm));
            NativeAd ad = new NativeAd(context, "native-test-bad");
            Recorder<NativeAdUnit> recorder = new Recorder<>();
            ad.setAdListener(recorder);
            ad.loadAd(request());
            await(() -> recorder.failed != null || recorder.loaded != null);
            // failed holds the Integer error code, and adm is the message that names the failing
            // case.
            assertEquals(adm, Integer.valueOf(AdModel.ERROR_CODE_INTERNAL_ERROR), recorder.failed);
            assertNull(recorder.loaded);
        }
    }
}
