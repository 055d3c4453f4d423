package com.amap.api.col.crypto;

/**
 * Stands in for the helper behind which the device tag's two constants are hidden. Nothing is
 * decoded here: every id gives an empty array, so the tag is the two tokens alone.
 */
final class ByteUtil {

    private ByteUtil() {
    }

    static byte[] decode(int id) {
        return new byte[0];
    }
}
