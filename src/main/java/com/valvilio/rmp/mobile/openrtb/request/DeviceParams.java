/*
 * Builds the OpenRTB device JSON object from build constants, the web view user agent, debug
 * overrides, the stored advertising ID with consent-based masking, screen metrics, telephony and
 * connectivity state, and the shared geo object. Carrier name and mobile country/network codes
 * live in class-wide static fields guarded by the class lock; they are read from the telephony
 * service when first needed and reused by later calls. Failures other than JSON parse and
 * illegal-argument errors are swallowed, so callers may receive a partially filled object.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;
import com.valvilio.rmp.mobile.iab.Purpose;
import com.valvilio.rmp.mobile.iab.VendorConsent;
import com.valvilio.rmp.mobile.iab.VendorConsentDecoder;

import java.util.Locale;

/*
 * Holds and returns the info that is specific to the user's device, as well as some meta info by asking the OS.
 */
class DeviceParams {

    /**
     * Null means not yet looked up; an empty string records that the lookup was denied, so it is
     * not retried.
     */
    private static String carrierName;
    /**
     * -1 marks an unresolved code; while either code is negative, getDeviceObject re-reads the
     * network operator on every call.
     */
    private static int mcc = -1;
    private static int mnc = -1;

    synchronized static String getCarrierName() {
        return carrierName;
    }

    synchronized static void setCarrierName(String carrierName) {
        DeviceParams.carrierName = carrierName;
    }

    synchronized static int getMcc() {
        return mcc;
    }

    synchronized static void setMcc(int mcc) {
        DeviceParams.mcc = mcc;
    }

    synchronized static int getMnc() {
        return mnc;
    }

    synchronized static void setMnc(int mnc) {
        DeviceParams.mnc = mnc;
    }

    /**
     * Fields are added only when their source is non-empty, so absent values are omitted rather
     * than sent as empty strings. A null context still yields the make, model, advertising and os
     * fields, then returns before anything that needs resources or system services.
     */
    static JsonObject getDeviceObject(Context context) {
        AdvertisingID aaid;
        JsonObject devObject = new JsonObject();

        try {
            String userAgent = null;

            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                devObject.addProperty("make", Build.MANUFACTURER);
            }

            if (!TextUtils.isEmpty(Build.MODEL)) {
                devObject.addProperty("model", Build.MODEL);
            }

            // The user-agent lookup has its own catch, so a failure here only drops the ua field
            // instead of aborting the whole object.
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                }
            } catch (Exception e) {
                LogUtil.e("exception accrues when sdk attempt to retrieve user agent", e.getMessage());
            }

            if (!TextUtils.isEmpty(userAgent)) {
                devObject.addProperty("ua", userAgent);
            }

            if (!TextUtils.isEmpty(DebugSettings.getIpv4())) {
                devObject.addProperty("ip", DebugSettings.getIpv4());
            }

            if (!TextUtils.isEmpty(DebugSettings.getIpv6())) {
                devObject.addProperty("ipv6", DebugSettings.getIpv6());
            }

            if ((aaid = TargetingParams.getAaid()) != null) {
                // A true debug override forces lmt to 1; when the override is false, the
                // advertising ID's own flag decides, e.g. override false and flag true gives 1.
                devObject.addProperty("lmt", (DebugSettings.getLimitAdTracking() ? DebugSettings.getLimitAdTracking() : aaid.getLimitAdTracking()) ? 1 : 0);
                // set the Ad-ID to ifa field
                String appropriateAAid = aaid.getAaid();

                //only when ad tracking is not limited and there is an Ad-ID
                if (!aaid.getLimitAdTracking() && !TextUtils.isEmpty(appropriateAAid)) {
                    // A null value means GDPR applicability is unknown; the null check comes first
                    // so the unboxing in the second call is only reached when a value is set.
                    Boolean isSubjectToGDPR = TargetingParams.isSubjectToGDPR();

                    //Check consent
                    if (isSubjectToGDPR != null && TargetingParams.isSubjectToGDPR()) {
                        // If there is already a consent, check if there is a user's consent to access the storage and for ad_select
                        VendorConsent consent = VendorConsentDecoder.fromBase64String(TargetingParams.getGDPRConsentString());

                        //If the user tries to opt out, we will mask the Ad-ID
                        if ((!consent.isPurposeAllowed(Purpose.STORAGE_AND_ACCESS) || !consent.isPurposeAllowed(Purpose.AD_SELECTION))
                                && TargetingParams.gdprMaskingEnabled()) appropriateAAid = "";
                    }

                    //fallback test device id debug setting, if there is one
                    if (!TextUtils.isEmpty(DebugSettings.getCustomDeviceId())) appropriateAAid = DebugSettings.getCustomDeviceId();

                    // ifa can be an empty string here when masking applied and no custom device ID
                    // exists; a custom debug ID replaces even a masked value.
                    devObject.addProperty("ifa", appropriateAAid);
                }
            }

            devObject.addProperty("os", "android");
            devObject.addProperty("osv", String.valueOf(android.os.Build.VERSION.SDK_INT));

            if (!TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
                devObject.addProperty("language", Locale.getDefault().getLanguage());
            }

            if (context == null) {
                return devObject;
            }

            devObject.addProperty("w", context.getResources().getConfiguration().screenWidthDp);
            devObject.addProperty("h", context.getResources().getConfiguration().screenHeightDp);
            devObject.addProperty("pxratio", context.getResources().getDisplayMetrics().density);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // An operator string such as 310260 splits into its first three digits as mcc 310 and
            // the rest as mnc 260, later sent as 310-260.
            if (getMcc() < 0 || getMnc() < 0) {
                String networkOperatorString = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(networkOperatorString)) {
                    try {
                        int mcc = Integer.parseInt(networkOperatorString.substring(0, 3));
                        synchronized (DeviceParams.class) {
                            DeviceParams.mcc = mcc;
                        }

                        int mnc = Integer.parseInt(networkOperatorString.substring(3));
                        synchronized (DeviceParams.class) {
                            DeviceParams.mnc = mnc;
                        }
                    } catch (Exception e) {
                        // A malformed operator string resets both codes to -1, so it is parsed
                        // again on the next call.
                        setMcc(-1);
                        setMnc(-1);
                    }
                }
            }

            // Zero or negative codes leave mccmnc out of the request.
            if (getMcc() > 0 && getMnc() > 0) {
                devObject.addProperty("mccmnc", String.format(Locale.ENGLISH, "%d-%d", getMcc(), getMnc()));
            }

            // getNetworkOperatorName is called only while the cached name is null; caching the
            // empty string after a SecurityException stops repeated permission failures.
            if (getCarrierName() == null) {
                try {
                    setCarrierName(telephonyManager.getNetworkOperatorName());
                } catch (SecurityException e) {
                    setCarrierName("");
                }
            }
            if (!TextUtils.isEmpty(getCarrierName())) {
                devObject.addProperty("carrier", getCarrierName());
            }

            // connection
            int connectionType = 0;
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conMan.getActiveNetworkInfo();
            // connectiontype is 0 when no network is active or the active one is disconnected, 1
            // when Wi-Fi is connected, and 2 for any other connected network; a null Wi-Fi
            // NetworkInfo also gives 0.
            if (net == null || (net != null && !net.isConnected())) {            // if there is loss of connection
                connectionType = 0;
            } else {
                NetworkInfo mWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                connectionType = mWifi == null ? 0 : mWifi.isConnected() ? 1 : 2;
            }

            devObject.addProperty("connectiontype", connectionType);

            JsonObject geoObject = RequestObjects.getGeoObject(context);
            if (geoObject != null) {
                devObject.add("geo", geoObject);
            }
            LogUtil.i("GapMobileSdkRequestParams", String.format("gaid=[%s], geo=%s", aaid == null ? "null" : aaid.getAaid(), geoObject));
        } catch (JsonParseException e) {
            // Parse and illegal-argument errors are logged and rethrown. The final catch only
            // prints the stack trace and falls through to return what was built so far.
            LogUtil.e("Device getDeviceObject() " + e.getMessage());
            throw e;
        } catch (IllegalArgumentException e) {
            LogUtil.e("Device getDeviceObject() " + e.getMessage());
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devObject;
    }
}
