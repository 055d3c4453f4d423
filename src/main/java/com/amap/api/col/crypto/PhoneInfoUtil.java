/*
 * Reads app, telephony, network, screen, locale and build values from the Android API for a device
 * record. Most getters pass their read through safe, which turns a null or any thrown error, such
 * as a missing permission or an absent service, into an empty string. The three token methods feed
 * values to HashUtil.hash, so they give hex digests rather than raw ids.
 */
package com.amap.api.col.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, subscriber and app values for the device record; a value the device does not give
 * (no permission, no SIM, no network) is empty.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
@SuppressWarnings("deprecation")
final class PhoneInfoUtil {

    /** The application meta-data entry that holds the app key. */
    private static final String APP_KEY = "com.amap.api.v2.apikey";

    private PhoneInfoUtil() {
    }

    private interface Source {
        String read() throws Exception;
    }

    // Catches Throwable rather than only Exception, so errors raised by the platform call also end
    // as an empty string.
    private static String safe(Source source) {
        try {
            String value = source.read();
            return value == null ? "" : value;
        } catch (Throwable th) {
            return "";
        }
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String getAppName(final Context context) {
        // String.valueOf turns a null label into the text "null" rather than an empty string.
        return safe(() -> String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
    }

    static String getAppKey(final Context context) {
        return safe(() -> {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; a missing key gives null,
            // which safe turns into an empty string.
            return info.metaData == null ? "" : info.metaData.getString(APP_KEY);
        });
    }

    static String getImei(final Context context) {
        // getImei exists only from API 26, so on older devices the call throws and safe returns an
        // empty string.
        return safe(() -> phone(context).getImei());
    }

    static String getImsi(final Context context) {
        return safe(() -> phone(context).getSubscriberId());
    }

    static String getIccid(final Context context) {
        return safe(() -> phone(context).getSimSerialNumber());
    }

    static String getDeviceId(final Context context) {
        return safe(() -> phone(context).getDeviceId());
    }

    // Reads the same value as getImsi.
    static String getSubscriberId(final Context context) {
        return safe(() -> phone(context).getSubscriberId());
    }

    static String getCarrier(final Context context) {
        return safe(() -> phone(context).getNetworkOperatorName());
    }

    static String getNetworkType(final Context context) {
        return safe(() -> {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives an empty string; otherwise the result is the type name, such
            // as WIFI or MOBILE.
            return info == null ? "" : info.getTypeName();
        });
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The locale and the time zone id. */
    static String[] getLocaleInfo(Context context) {
        // Not wrapped in safe; returns two entries, for example en_US and Asia/Shanghai.
        return new String[]{Locale.getDefault().toString(), TimeZone.getDefault().getID()};
    }

    /** A digest of the build's fingerprint. */
    static String getSdkToken() {
        return safe(() -> HashUtil.hash(Build.FINGERPRINT));
    }

    /** A digest of the IMEI, empty when the device gives none. */
    static String getImeiToken(Context context) {
        final String imei = getImei(context);
        // The check comes first because hashing an empty string would still give a non-empty
        // digest.
        return imei.isEmpty() ? "" : safe(() -> HashUtil.hash(imei));
    }

    /** A digest of the hardware values that stand in for the device id. */
    static String getAndroidIdToken() {
        // Uses only fixed build fields, so devices of the same model and build give the same
        // value.
        return safe(() -> HashUtil.hash(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE));
    }
}
