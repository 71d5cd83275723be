/*
 * LRU store of bitmaps for BitmapCache, sized in kilobytes as BitmapCache counts its budget.
 */
package com.valvilio.rmp.mobile;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(BitmapCache owner, int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
