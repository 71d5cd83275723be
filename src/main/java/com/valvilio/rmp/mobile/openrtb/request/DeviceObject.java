/*
 * Builds the OpenRTB-style device JSON for an ad request. It draws on build info, the WebView user
 * agent, debug overrides, the advertising ID with consent-based masking, locale, screen metrics,
 * carrier data, connection state and an optional geo object. buildDeviceObject is the single entry
 * point and leaves out any property that has no value. Carrier codes and the operator name are
 * read from TelephonyManager once and cached in static fields shared by every call, behind
 * synchronized accessors. Without a Context only the context-free fields are produced.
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
import com.iabtcf.decoder.TCString;
import com.iabtcf.exceptions.TCStringDecodeException;
import com.iabtcf.utils.IntIterable;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.LogUtil;
import com.valvilio.rmp.mobile.TargetingParams;
import com.valvilio.rmp.mobile.iab.gdpr.v2.PurposeV2;

import java.util.Locale;

final class DeviceObject {
    /**
     * Mobile country code parsed from the network operator. -1 means unknown, so buildDeviceObject
     * repeats the lookup on each call until a value is stored.
     */
    private static int mcc = -1;
    private static int mnc = -1;
    /**
     * Operator name cache. Null means not yet queried. An empty string, stored after a
     * SecurityException, means already queried, so no retry happens.
     */
    private static String carrierName;

    synchronized static String getCarrierName() {
        return carrierName;
    }

    synchronized static void setCarrierName(String carrierName) {
        DeviceObject.carrierName = carrierName;
    }

    synchronized static int getMcc() {
        return mcc;
    }

    synchronized static void setMcc(int mcc) {
        DeviceObject.mcc = mcc;
    }

    synchronized static int getMnc() {
        return mnc;
    }

    synchronized static void setMnc(int mnc) {
        DeviceObject.mnc = mnc;
    }

    /**
     * JsonParseException, IllegalArgumentException and a consent string that fails to decode are
     * logged and rethrown. Any other exception is only printed, and the object built so far is
     * returned, so callers may receive a partial object.
     */
    static JsonObject buildDeviceObject(Context context) {
        JsonObject deviceObject = new JsonObject();

        try {
            // add make (manufacturer) and model
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                deviceObject.addProperty("make", manufacturer);
            }

            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                deviceObject.addProperty("model", model);
            }

            String userAgent = null;

            // Any Throwable here, including one from a null context or WebView creation, is only
            // logged, so the object is still built without 'ua'.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                }
            } catch (Throwable e) {
                LogUtil.e("Device", "exception accrues when sdk attempt to retrieve user agent", e);
            }

            if (!TextUtils.isEmpty(userAgent)) {
                deviceObject.addProperty("ua", userAgent);
            }

            if (!TextUtils.isEmpty(DebugSettings.getIpv4())) {
                deviceObject.addProperty("ip", DebugSettings.getIpv4());
            }

            if (!TextUtils.isEmpty(DebugSettings.getIpv6())) {
                deviceObject.addProperty("ipv6", DebugSettings.getIpv6());
            }

            // get user AAID payload
            AdvertisingID aaid = TargetingParams.getAaid();

            // add aaid
            if (aaid != null) {
                // The debug flag forces lmt to 1, and otherwise the advertising ID's own flag
                // decides. Only the ID's own flag gates 'ifa' below.
                if (DebugSettings.getLimitAdTracking()) {
                    deviceObject.addProperty("lmt", DebugSettings.getLimitAdTracking() ? 1 : 0);
                } else {
                    deviceObject.addProperty("lmt", aaid.getLimitAdTracking() ? 1 : 0);
                }

                String advertisingId = aaid.getAaid();
                if (!aaid.getLimitAdTracking() && !TextUtils.isEmpty(advertisingId)) {


                    // If the decoded consent's purposes consent set lacks either the
                    // storage-and-access or the basic-selection purpose id, and masking is on,
                    // the ID becomes an empty string. 'ifa' is then still sent, but empty.
                    if (TargetingParams.isSubjectToGDPR()) {

                        TCString tcData = TCString.decode(TargetingParams.getGDPRConsentString());

                        IntIterable purposesConsent = tcData.getPurposesConsent();

                        if (!purposesConsent.contains(PurposeV2.STORAGE_AND_ACCESS.getId())
                                || !purposesConsent.contains(PurposeV2.BASIC_SELECTION.getId())) {
                            if (TargetingParams.gdprMaskingEnabled()) {
                                advertisingId = "";
                            }
                        }
                    }

                    // a custom device id from the debug settings overrides the advertising id
                    if (!TextUtils.isEmpty(DebugSettings.getCustomDeviceId())){
                        // This runs after masking, so a debug custom ID is sent even when the real
                        // ID was blanked.
                        advertisingId  = DebugSettings.getCustomDeviceId();
                    }


                    deviceObject.addProperty("ifa", advertisingId);
                }
            }

            deviceObject.addProperty("os", "android");
            deviceObject.addProperty("osv", String.valueOf(Build.VERSION.SDK_INT));

            if (!TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
                deviceObject.addProperty("language", Locale.getDefault().getLanguage());
            }

            // Without a context the method stops here, so w, h, pxratio, mccmnc, carrier,
            // connectiontype and geo are all absent.
            if (context == null) {
                return deviceObject;
            }

            // add w,h dimentions to device object

            // passing in the dp values
            deviceObject.addProperty("w", context.getResources().getConfiguration().screenWidthDp);
            deviceObject.addProperty("h", context.getResources().getConfiguration().screenHeightDp);

            // add pixel ratio (density)
            deviceObject.addProperty("pxratio", context.getResources().getDisplayMetrics().density);


            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // add mccmnc
            if (getMcc() < 0 || getMnc() < 0) {
                // The lookup runs only while either code is unknown. The operator string is the
                // three-digit MCC followed by the MNC, e.g. "23415" gives mcc 234 and mnc 15.
                String networkOperator = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(networkOperator)) {
                    try {
                        // network operator is MCCMNC
                        setMcc(Integer.parseInt(networkOperator.substring(0, 3)));
                        setMnc(Integer.parseInt(networkOperator.substring(3)));
                    } catch (Exception e) {
                        // A malformed operator string resets both codes to -1, so mccmnc is
                        // omitted and the next call tries again.
                        setMcc(-1);
                        setMnc(-1);
                    }
                }
            }
            // Both codes must be positive, and the example above gives "234-15". Locale.ENGLISH
            // keeps the digits ASCII whatever the device locale is.
            if ((getMcc() > 0) && (getMnc() > 0)) {
                deviceObject.addProperty("mccmnc", String.format(Locale.ENGLISH, "%d-%d", getMcc(), getMnc()));
            }

            if (getCarrierName() == null) {
                try {
                    setCarrierName(telephonyManager.getNetworkOperatorName());
                } catch (SecurityException ex) {
                    setCarrierName("");
                }
            }
            if (!TextUtils.isEmpty(getCarrierName())) {
                deviceObject.addProperty("carrier", getCarrierName());
            }

            // Query for current ConnectionType: 0 none, 1 wifi connected, 2 other connection
            int connectionType = 0;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // The value stays 0 without an active connected network or when the wifi info is null.
            // Otherwise it is 1 if wifi is connected and 2 for any other connection.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null) {
                    connectionType = wifiNetworkInfo.isConnected() ? 1 : 2;
                }
            }
            deviceObject.addProperty("connectiontype", connectionType);

            // add geo object into device object, if available
            JsonObject geoObject = GeoObject.getGeoObject(context);

            if (geoObject != null) {
                deviceObject.add("geo", geoObject);
            }

            String gaid = null == aaid ? "null" : aaid.getAaid();
            LogUtil.i("GapMobileSdkRequestParams", String.format("gaid=[%s], geo=%s", gaid, geoObject));

        } catch (JsonParseException ex) {
            LogUtil.e("Device getDeviceObject() " + ex.getMessage());
            throw ex;
        } catch (IllegalArgumentException | TCStringDecodeException ex) {
            LogUtil.e("Device getDeviceObject() " + ex.getMessage());
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceObject;
    }
}
