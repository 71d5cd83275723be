/*
 * Builds the OpenRTB app object from targeting settings, the package's version name and the
 * application label, plus a fixed prebid "ext". The label is resolved once and kept in a static
 * cache shared across calls and threads, guarded by lock.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;

final class AppObjectBuilder {

    /**
     * Stays null until a label is found. Once it is non-empty it is never recomputed while the
     * process lives.
     */
    private static String cachedAppName = null;
    private static Object lock = new Object();

    private static void setCachedAppName(String appName) {
        // Re-entering lock from the synchronized block in getAppObject works because Java
        // monitors are reentrant.
        synchronized (lock) {
            cachedAppName = appName;
        }
    }

    static JsonObject getAppObject(Context context) {
        JsonObject app = new JsonObject();
        try {

            if (!TextUtils.isEmpty(TargetingParams.getBundleName())) {
                app.addProperty("bundle", TargetingParams.getBundleName());
            }

            String appVersion = null;

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(appVersion)) {
                app.addProperty("ver", appVersion);
            }

            // use synchronized to avoid simultaneous operation
            synchronized (lock) {
                // Lookup order: a string resource when labelRes is non-zero, otherwise the plain
                // nonLocalizedLabel. If both are absent, the cache stays empty and the lookup is
                // tried again on the next call.
                if (TextUtils.isEmpty(cachedAppName)) {
                    int id = context.getApplicationInfo().labelRes;
                    if (id == 0) {
                        CharSequence csName = context.getApplicationInfo().nonLocalizedLabel;
                        if (csName != null) {
                            setCachedAppName(csName.toString());
                        }
                    } else {
                        String appName = context.getString(id);
                        setCachedAppName(appName);
                    }
                }
            }

            if (!TextUtils.isEmpty(cachedAppName)) {
                app.addProperty("name", cachedAppName);
            }

            if (!TextUtils.isEmpty(TargetingParams.getDomain())) {
                app.addProperty("domain", TargetingParams.getDomain());
            }

            if (!TextUtils.isEmpty(TargetingParams.getStoreUrl())) {
                app.addProperty("storeurl", TargetingParams.getStoreUrl());
            }

            // Always added, so the returned app object is never empty.
            JsonObject prebid = new JsonObject();
            prebid.addProperty("source", "prebid-mobile");
            prebid.addProperty("version", "1.0");

            JsonObject ext = new JsonObject();
            ext.add("prebid", prebid);
            app.add("ext", ext);

        } catch (JsonParseException e) {
            LogUtil.d("PrebidServerAdapter getAppObject() " + e.getMessage());
            throw e;
        }
        return app;
    }

}
