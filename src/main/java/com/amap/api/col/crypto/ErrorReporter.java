package com.amap.api.col.crypto;

import android.util.Log;

/**
 * Records a failure with its two tags in the log.
 */
final class ErrorReporter {

    private ErrorReporter() {
    }

    static void report(Throwable th, String tag, String subTag) {
        Log.e("DeviceInfoCrypto", tag + "-" + subTag, th);
    }
}
