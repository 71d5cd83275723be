/*
 * Tells whether an intent would open an activity: true only with a non-null context and package
 * manager and a default-category match whose activity is exported.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class IntentUtil {
    public static boolean isResolvable(Context context, Intent intent) {
        if (context == null) return false;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return false;
        ActivityInfo info = intent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.exported;
    }
}
