package com.amap.api.col.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Device information collection, serialization, encryption, and encoding.
 */
public final class DeviceInfoCrypto {

    private static final class DeviceInfo {
        String appName;
        String appKey;
        String imei;
        String androidId;
        String model;
        String manufacturer;
        String device;
        String wifiMac;
        String serialNumber;
        String sdkVersion;
        String imsi;
        String iccid;
        String screenWidth;
        String screenHeight;
        String networkType;
        String carrier;
        String deviceId;
        String subscriberId;
        String locale;
        String timeZone;
        String extra1;
        String extra2;
        String sdkToken;
        String reserved;
        String deviceTag;
    }

    /**
     * Build a hash token from app identity and SDK parameters.
     *
     * @param context    application context
     * @param sdkProfile SDK profile string (truncated before last 3 chars)
     * @param deviceTag  device tag string
     * @return hashed token, or null on failure
     */
    public static String buildToken(Context context, String sdkProfile, String deviceTag) {
        String token = null;
        try {
            String appIdentity = AppDeviceUtil.getAppIdentity(context);
            // The last three characters of sdkProfile are dropped. A profile shorter than three
            // characters throws, and the method then returns null.
            String payload = appIdentity + ":" + sdkProfile.substring(0, sdkProfile.length() - 3) + ":" + deviceTag;
            token = HashUtil.hash(payload);
        } catch (Throwable th) {
            // Every failure, including a null profile, is reported and the method returns null.
            ErrorReporter.report(th, "CI", "Sco");
        }
        return token;
    }

    /**
     * Generate a timestamp string with a flag digit replacing the second-to-last digit.
     *
     * @return timestamp with embedded flag digit
     */
    public static String timestampWithFlag() {
        String result = null;
        try {
            result = String.valueOf(System.currentTimeMillis());
            String flagDigit = AppDeviceUtil.isFlagEnabled() ? "1" : "0";
            int len = result.length();
            // The second-to-last digit is replaced by the flag and the length stays the same. For
            // example, "1234567890123" with the flag on becomes "1234567890113".
            result = result.substring(0, len - 2) + flagDigit + result.substring(len - 1);
        } catch (Throwable th) {
            ErrorReporter.report(th, "CI", "TS");
        }
        return result;
    }

    /**
     * Serialize a minimal device record (android id and serial number), encrypt it,
     * and return the encoded result.
     *
     * @param context application context
     * @return encoded encrypted device info, or null on failure
     */
    public static String getEncryptedInfo(Context context) {
        String result = null;
        try {
            // Only the android id and serial number are set. All other fields stay null and are
            // written as zero-length, so the record keeps the full 25-field layout.
            DeviceInfo info = new DeviceInfo();
            info.androidId = AppDeviceUtil.getAndroidId(context);
            info.serialNumber = AppDeviceUtil.getSerialNumber(context);
            byte[] serialized = serializeDeviceInfo(info);
            result = RsaAesCipher.encode(serialized);
        } catch (Throwable th) {
            ErrorReporter.report(th, "CI", "IX");
        }
        return result;
    }

    /**
     * Hybrid encrypt data: generate a temp AES-256 key, encrypt data with AES,
     * encrypt the AES key with an RSA public key, then concatenate.
     *
     * @param data plaintext to encrypt
     * @return [RSA-encrypted AES key || AES-encrypted payload], or null if no public key is available
     */
    public static byte[] encryptHybrid(byte[] data) throws CertificateException, InvalidKeySpecException,
            NoSuchAlgorithmException, NullPointerException, IOException, InvalidKeyException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] combined = null;
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        if (generator != null) {
            generator.init(256);
            // A fresh AES key is made on every call, so each result carries its own key.
            SecretKey tempKey = generator.generateKey();
            byte[] encodedTempKey = tempKey.getEncoded();
            PublicKey rsaPublicKey = KeyUtil.getPublicKey();
            // With no public key, nothing is encrypted and the method returns null.
            if (rsaPublicKey != null) {
                // The RSA-encrypted key comes first and the AES payload follows. A reader has to
                // split the result at the RSA ciphertext length.
                byte[] encryptedTempKey = RsaAesCipher.rsaEncrypt(encodedTempKey, rsaPublicKey);
                byte[] encryptedPayload = RsaAesCipher.aesEncrypt(encodedTempKey, data);
                combined = new byte[encryptedTempKey.length + encryptedPayload.length];
                System.arraycopy(encryptedTempKey, 0, combined, 0, encryptedTempKey.length);
                System.arraycopy(encryptedPayload, 0, combined, encryptedTempKey.length, encryptedPayload.length);
            }
        }
        return combined;
    }

    /**
     * Collect, serialize, and encrypt device information as raw bytes.
     * This is the full pipeline: collectDeviceInfo -> serializeDeviceInfo.
     *
     * @param context  application context
     * @param isDevEnv true to blank out device-identifying fields
     * @return encrypted device info bytes, or null on failure
     */
    public static byte[] getPayloadBytes(Context context, boolean isDevEnv) {
        byte[] result = null;
        try {
            DeviceInfo deviceData = collectDeviceInfo(context, isDevEnv);
            // The result is already compressed and RSA-encrypted by serializeDeviceInfo, not plain
            // serialized fields.
            result = serializeDeviceInfo(deviceData);
        } catch (Throwable th) {
            ErrorReporter.report(th, "CI", "gz");
        }
        return result;
    }

    /**
     * Collect device info, serialize and encrypt it, and encode the result.
     *
     * @param context application context
     * @return encoded encrypted device info, or null on failure
     */
    public static String getEncodedInfo(Context context) {
        String result = null;
        try {
            // Passing false means the device and subscriber ids and the locale data are always
            // collected here.
            DeviceInfo deviceData = collectDeviceInfo(context, false);
            byte[] encrypted = serializeDeviceInfo(deviceData);
            result = RsaAesCipher.encode(encrypted);
        } catch (Throwable th) {
            ErrorReporter.report(th, "CI", "gCX");
        }
        return result;
    }

    /**
     * Legacy version of getEncodedInfo.
     *
     * @param context application context
     * @return encoded encrypted device info, or null on failure
     */
    @Deprecated
    public static String getLegacyEncodedInfo(Context context) {
        String result = null;
        try {
            DeviceInfo deviceData = collectDeviceInfo(context, false);
            byte[] encrypted = serializeDeviceInfo(deviceData);
            result = RsaAesCipher.encode(encrypted);
        } catch (Throwable th) {
            ErrorReporter.report(th, "ci", "rsc");
        }
        return result;
    }

    /**
     * Hybrid-encrypt, compress, and encode a byte array, reporting failures.
     *
     * @param data bytes to encrypt and encode
     * @return encoded string, or empty string on failure
     */
    public static String encodeToString(byte[] data) {
        String result = "";
        try {
            // Failures are reported and the result stays empty. encryptAndEncode does the same
            // work but only prints failures.
            result = encryptToString(data);
        } catch (Throwable th) {
            ErrorReporter.report(th, "ci", "aed");
        }
        return result;
    }

    /**
     * Serialize a DeviceInfo object into a byte array with length-prefixed fields,
     * compress it, and RSA-encrypt it. When the compressed data exceeds 117 bytes,
     * each 117-byte piece is RSA-encrypted into its own block.
     *
     * @param info device info
     * @return encrypted serialized bytes
     */
    private static byte[] serializeDeviceInfo(DeviceInfo info) {
        byte[] encrypted = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // This write order is the wire format. The record carries 25 length-prefixed fields,
            // so reordering, adding or removing a line breaks any reader of the record.
            writeField(baos, info.appName);
            writeField(baos, info.appKey);
            writeField(baos, info.imei);
            writeField(baos, info.androidId);
            writeField(baos, info.model);
            writeField(baos, info.manufacturer);
            writeField(baos, info.device);
            writeField(baos, info.wifiMac);
            writeField(baos, info.serialNumber);
            writeField(baos, info.sdkVersion);
            writeField(baos, info.imsi);
            writeField(baos, info.iccid);
            writeField(baos, info.screenWidth);
            writeField(baos, info.screenHeight);
            writeField(baos, info.networkType);
            writeField(baos, info.carrier);
            writeField(baos, info.deviceId);
            writeField(baos, info.subscriberId);
            writeField(baos, info.locale);
            writeField(baos, info.timeZone);
            writeField(baos, info.extra1);
            writeField(baos, info.extra2);
            writeField(baos, info.sdkToken);
            writeField(baos, info.reserved);
            writeField(baos, info.deviceTag);

            // Compression happens before encryption, so the 117-byte threshold applies to the
            // compressed size.
            byte[] serialized = KeyUtil.compress(baos.toByteArray());
            PublicKey rsaPublicKey = KeyUtil.getPublicKey();

            // Each 117 compressed bytes are RSA-encrypted into their own 128-byte block, so no
            // part follows in the clear. For example, 300 compressed bytes become 3 blocks, 384
            // bytes.
            if (serialized.length > 117) {
                ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                for (int i = 0; i < serialized.length; i += 117) {
                    byte[] chunk = new byte[Math.min(117, serialized.length - i)];
                    System.arraycopy(serialized, i, chunk, 0, chunk.length);
                    blocks.write(RsaAesCipher.rsaEncrypt(chunk, rsaPublicKey));
                }
                encrypted = blocks.toByteArray();
            } else {
                encrypted = RsaAesCipher.rsaEncrypt(serialized, rsaPublicKey);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, "ci", "gzx");
        } finally {
            // Closing runs even after a failure. A close error is only printed, so the caught
            // result of null still stands.
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return encrypted;
    }

    /**
     * Hybrid-encrypt, compress, then encode the result.
     *
     * @param data plaintext to encrypt and encode
     * @return encoded encrypted data, or empty string if compression yields null
     */
    private static String encryptToString(byte[] data) throws InvalidKeyException, IOException,
            InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, CertificateException {
        // A null result from encryptHybrid is passed on to compress unchanged.
        byte[] encrypted = encryptHybrid(data);
        byte[] compressed = KeyUtil.compress(encrypted);
        String result = "";
        // When compression yields null, the result stays empty rather than null.
        if (compressed != null) {
            result = RsaAesCipher.encode(compressed);
        }
        return result;
    }

    /**
     * Write a single length-prefixed field to the output stream.
     * If null/empty, writes a zero-length prefix with no content.
     * Lengths above 255 bytes are written as (byte) 255.
     */
    private static void writeField(ByteArrayOutputStream baos, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The prefix is clamped to 255 because it is one byte. Values with more than 255 bytes
            // keep a prefix of 255, so the prefix then no longer states their length.
            byte fieldLength = value.getBytes().length > 255 ? (byte) 255 : (byte) value.getBytes().length;
            KeyUtil.writeField(baos, fieldLength, KeyUtil.toBytes(value));
        } else {
            // Null and empty values both become a zero-length field, which keeps every later field
            // in its position.
            KeyUtil.writeField(baos, (byte) 0, new byte[0]);
        }
    }

    /**
     * Hybrid-encrypt, compress, and encode a byte array, printing failures.
     *
     * @param data bytes to encrypt and encode
     * @return encoded string, or empty string on failure
     */
    public static String encryptAndEncode(byte[] data) {
        String result;
        try {
            result = encryptToString(data);
        } catch (Throwable th) {
            th.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Gather all device information fields into a DeviceInfo.
     *
     * @param context  application context
     * @param isDevEnv true to blank out device-identifying fields
     * @return populated device info object
     */
    private static DeviceInfo collectDeviceInfo(Context context, boolean isDevEnv) {
        DeviceInfo info = new DeviceInfo();
        info.appName = PhoneInfoUtil.getAppName(context);
        info.appKey = PhoneInfoUtil.getAppKey(context);

        String imei = PhoneInfoUtil.getImei(context);
        // A missing IMEI is stored as an empty string. writeField treats null and empty alike, so
        // the field is written with zero length either way.
        if (imei == null) {
            imei = "";
        }
        info.imei = imei;

        info.androidId = AppDeviceUtil.getAndroidId(context);
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.device = Build.DEVICE;
        info.wifiMac = AppDeviceUtil.getWifiMac(context);
        info.serialNumber = AppDeviceUtil.getSerialNumber(context);
        info.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        info.imsi = PhoneInfoUtil.getImsi(context);
        info.iccid = PhoneInfoUtil.getIccid(context);
        // String concatenation turns the numeric screen size into text for the length-prefixed
        // field.
        info.screenWidth = "" + PhoneInfoUtil.getScreenWidth(context);
        info.screenHeight = "" + PhoneInfoUtil.getScreenHeight(context);
        info.networkType = PhoneInfoUtil.getNetworkType(context);
        info.carrier = PhoneInfoUtil.getCarrier(context);

        // In the dev environment these fields are set to empty rather than left out. They then
        // serialize as zero-length and later fields keep their positions.
        if (isDevEnv) {
            info.deviceId = "";
        } else {
            info.deviceId = PhoneInfoUtil.getDeviceId(context);
        }

        if (isDevEnv) {
            info.subscriberId = "";
        } else {
            info.subscriberId = PhoneInfoUtil.getSubscriberId(context);
        }

        if (isDevEnv) {
            info.locale = "";
            info.timeZone = "";
        } else {
            // The locale array must hold at least two entries. A shorter array throws here, and
            // the callers catch it and return null.
            String[] localeData = PhoneInfoUtil.getLocaleInfo(context);
            info.locale = localeData[0];
            info.timeZone = localeData[1];
        }

        info.sdkToken = PhoneInfoUtil.getSdkToken();
        // This field is always empty, but it still takes its slot in the field order.
        info.reserved = "";

        String firstDecoded = new String(ByteUtil.decode(11));
        String imeiToken = PhoneInfoUtil.getImeiToken(context);
        String secondDecoded = new String(ByteUtil.decode(12));
        String androidIdToken = PhoneInfoUtil.getAndroidIdToken();
        // The tag is the two decoded values with each token following one of them. Changing the
        // order changes the tag.
        info.deviceTag = firstDecoded + imeiToken + secondDecoded + androidIdToken;

        return info;
    }
}
