/*
 * Wraps javax.crypto for one-shot encryption: RSA with PKCS#1 v1.5 padding under a given key, AES
 * with PKCS5 padding under raw key bytes, and Base64 output with no line breaks.
 */
package com.amap.api.col.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA (PKCS#1 padding) and AES encryption, and Base64 text.
 */
final class RsaAesCipher {

    private RsaAesCipher() {
    }

    static byte[] rsaEncrypt(byte[] data, Key key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // RSA encrypts one block per call. With PKCS#1 padding the input can be at most the key
        // size in bytes minus 11, which is 117 bytes for a 1024-bit key; anything longer makes
        // doFinal throw.
        return cipher.doFinal(data);
    }

    static byte[] aesEncrypt(byte[] key, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
