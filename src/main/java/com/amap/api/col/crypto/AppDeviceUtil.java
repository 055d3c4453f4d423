package com.amap.api.col.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * App identity and device ids read from the Android API; a value the device does not give is empty.
 */
final class AppDeviceUtil {

    private AppDeviceUtil() {
    }

    /** The package name and its version name, e.g. "com.beldatia.bike:1.0". */
    static String getAppIdentity(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return context.getPackageName() + ":" + info.versionName;
    }

    static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable th) {
            return "";
        }
    }

    /** From API 26 the serial needs the phone-state permission; without it the value is empty. */
    @SuppressWarnings("deprecation")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getSerialNumber(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Throwable th) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    static String getWifiMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable th) {
            return "";
        }
    }

    /** True on a build that is not a release ("user") build. */
    static boolean isFlagEnabled() {
        return !"user".equals(Build.TYPE);
    }
}
