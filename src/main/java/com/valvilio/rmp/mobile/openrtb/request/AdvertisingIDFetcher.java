/*
 * Reads the device advertising ID and its limit-ad-tracking flag by loading the advertising-ID
 * client classes by name and invoking them through reflection, so the code compiles without that
 * library. As a Callable it can be submitted to an executor, and any lookup or invocation failure
 * propagates out of call().
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class AdvertisingIDFetcher implements Callable<AdvertisingID> {

    private Context context;

    public AdvertisingIDFetcher(Context context) {
        this.context = context;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public AdvertisingID call() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String advertisingId;
        boolean limitAdTracking;

        // Communicate with GooglePlayServices via Reflection.
        Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        // Passing null as the receiver invokes the static lookup. A missing class or method
        // surfaces as one of the checked exceptions declared on call().
        Method getAdvertisingIdInfoMethod = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", new Class[]{Context.class});
        Method getAdvertisingIdMethod = infoClass.getMethod("getId");
        Method isLatEnabledMethod = infoClass.getMethod("isLimitAdTrackingEnabled");

        Object info = infoClass.cast(getAdvertisingIdInfoMethod.invoke(null, new Object[]{this.context}));
        advertisingId = (String) getAdvertisingIdMethod.invoke(info);
        limitAdTracking = (Boolean) isLatEnabledMethod.invoke(info);

        return new AdvertisingID(advertisingId, limitAdTracking);
    }
}
