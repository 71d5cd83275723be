/*
 * Binds a native ad to an app's layout. A caller creates it with Builder(layoutId); the native
 * request's custom data bindings (asset id to view id) name the views to fill. A TextView gets the
 * title text or the data value, an ImageView the image at the asset's URL, fetched off the main
 * thread and kept in BitmapCache.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvilio.rmp.mobile.openrtb.nativead.Asset;
import com.valvilio.rmp.mobile.openrtb.nativead.Data;
import com.valvilio.rmp.mobile.openrtb.nativead.Img;
import com.valvilio.rmp.mobile.openrtb.nativead.Title;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Used to bind native ad assets to your layout
 */
public class NativeAdViewBinder extends AdViewBinder<NativeAdUnit> {

    private NativeAdViewBinder() {
    }

    /**
     * Use Builder to create a new instance, passing in the layout resource ID
     *
     * @param layoutId Layout resource ID of the ad
     * @return NativeAdViewBinder
     */
    public static NativeAdViewBinder Builder(int layoutId) {
        NativeAdViewBinder binder = new NativeAdViewBinder();
        binder.layoutId = layoutId;
        return binder;
    }

    @Override
    final View createView(Context context, NativeAdUnit adUnit) {
        View adView = LayoutInflater.from(context).inflate(layoutId, null);
        bindView(adView, adUnit);
        return adView;
    }

    @Override
    final void bindView(View adView, NativeAdUnit adUnit) {
        if (adUnit.getNativeRequest() == null || adUnit.getNativeResponse() == null) {
            return;
        }
        for (Map.Entry<Integer, Integer> binding : adUnit.getNativeRequest().getCustomDataBindings().entrySet()) {
            View view = adView.findViewById(binding.getValue());
            Asset asset = findAsset(adUnit, binding.getKey());
            if (view instanceof TextView && asset instanceof Title) {
                ((TextView) view).setText(((Title) asset).getText());
            } else if (view instanceof TextView && asset instanceof Data) {
                ((TextView) view).setText(((Data) asset).getValue());
            } else if (view instanceof ImageView && asset instanceof Img) {
                loadImage((ImageView) view, ((Img) asset).getUrl());
            }
        }
    }

    private static Asset findAsset(NativeAdUnit adUnit, int assetId) {
        for (Asset asset : adUnit.getNativeResponse().getAssets()) {
            if (asset.getId() == assetId) {
                return asset;
            }
        }
        return null;
    }

    private static void loadImage(ImageView view, String url) {
        Bitmap cached = BitmapCache.getInstance().getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else if (url != null) {
            new ImageTask(view, url).execute((Void) null);
        }
    }

    /**
     * Fetches one image and puts it into its view and the cache.
     */
    private static final class ImageTask extends AsyncTaskExecutorService<Void, Void, Bitmap> {
        private final ImageView view;
        private final String url;

        ImageTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                LogUtil.e("Native image could not be fetched: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            shutDown();
            if (bitmap != null) {
                BitmapCache.getInstance().putBitmap(url, bitmap);
                view.setImageBitmap(bitmap);
            }
        }
    }
}
