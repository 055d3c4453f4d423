/*
 * Checks DeviceInfoCrypto with a test RSA private key from the private_key.pem resource. record
 * undoes the record encoding: it decodes Base64, decrypts each 128-byte RSA block, joins the
 * blocks and gunzips them, and fields splits the result into strings with a length prefix. The
 * tests cover the hybrid RSA plus AES layout, the Android ID and serial slots, clamping of long
 * fields, the timestamp flag and buildToken.
 */
package com.amap.api.col.crypto

import android.provider.Settings
import android.util.Base64
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class DeviceInfoCryptoTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The PEM header lines and all whitespace are stripped, which leaves the Base64 of a PKCS#8
     * key.
     */
    private val privateKey = javaClass.getResourceAsStream("private_key.pem")!!.bufferedReader().readText()
        .replace(Regex("-----[A-Z ]+-----|\\s"), "")
        .let { KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(it))) }

    private fun rsaDecrypt(bytes: ByteArray) =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }.doFinal(bytes)

    /** The record: each 128-byte block RSA-decrypted, joined, gunzipped. */
    private fun record(encoded: String): ByteArray {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        // The payload must be whole 128-byte blocks, which is the block size of a 1024-bit RSA
        // key.
        assertEquals(0, bytes.size % 128)
        val gzip = (bytes.indices step 128).map { rsaDecrypt(bytes.copyOfRange(it, it + 128)) }.reduce { a, b -> a + b }
        return GZIPInputStream(gzip.inputStream()).readBytes()
    }

    /** The record's fields, each read by its one-byte length; a clamped 255 reads the 255 prefix. */
    private fun fields(record: ByteArray): List<String> {
        val out = ArrayList<String>()
        var i = 0
        while (i < record.size) {
            // The length byte is read unsigned, so 0xff gives 255 and not -1.
            val n = record[i].toInt() and 0xff
            out.add(String(record, i + 1, n))
            // The index moves past the length byte and the field, so a length of 6 moves i on by
            // 7.
            i += 1 + n
        }
        return out
    }

    @Test
    fun hybridOutputSplitsAtTheRsaBlockAndDecryptsBack() {
        val data = "行程 42".toByteArray()
        // The first 128 bytes hold the RSA-encrypted AES key, and the AES ciphertext follows them.
        val out = DeviceInfoCrypto.encryptHybrid(data)
        val aesKey = rsaDecrypt(out.copyOfRange(0, 128))
        assertEquals(32, aesKey.size)
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES")) }
        assertArrayEquals(data, aes.doFinal(out.copyOfRange(128, out.size)))
    }

    @Test
    fun recordsCarryTheAndroidIdAndSerialInTheirSlots() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        ShadowBuild.setSerial("SN-77")
        val small = fields(record(DeviceInfoCrypto.getEncryptedInfo(context)))
        // With only the Android ID and the serial set, 23 of the 25 fields are empty.
        assertEquals(25, small.size)
        assertEquals("a1b2c3", small[3])
        assertEquals("SN-77", small[8])
        assertEquals(23, small.count { it.isEmpty() })

        val full = fields(record(DeviceInfoCrypto.getEncodedInfo(context)))
        assertEquals(25, full.size)
        assertEquals("a1b2c3", full[3])
        assertEquals("SN-77", full[8])
        // The full record also puts the application label in slot 0.
        assertEquals(context.packageManager.getApplicationLabel(context.applicationInfo), full[0])
    }

    @Test
    fun aFieldLongerThan255BytesKeepsThe255Prefix() {
        val id = "x".repeat(300)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, id)
        val record = record(DeviceInfoCrypto.getEncryptedInfo(context))
        // The length byte is clamped to 255, yet all 300 bytes of the value follow it in full.
        assertEquals(255, record[3].toInt() and 0xff)
        assertEquals(id, String(record, 4, 300))
    }

    @Test
    fun timestampKeepsItsLengthWithTheFlagSecondToLast() {
        ShadowBuild.setType("eng")
        val before = System.currentTimeMillis().toString()
        val stamp = DeviceInfoCrypto.timestampWithFlag()
        val after = System.currentTimeMillis().toString()
        assertEquals(before.length, stamp.length)
        // On an eng build the second-to-last character is 1, and on a user build it is 0.
        assertEquals('1', stamp[stamp.length - 2])
        // All but the last two characters must lie between the clock strings read before and after
        // the call, and these strings all have the same length.
        assertTrue(stamp.substring(0, stamp.length - 2) in before.substring(0, before.length - 2)..after.substring(0, after.length - 2))
        ShadowBuild.setType("user")
        assertEquals('0', DeviceInfoCrypto.timestampWithFlag().let { it[it.length - 2] })
    }

    @Test
    fun buildTokenDropsTheProfilesLastThreeCharsAndFailsOnShortOnes() {
        assertNull(DeviceInfoCrypto.buildToken(context, "ab", "tag"))
        val token = DeviceInfoCrypto.buildToken(context, "v1xyz", "tag")
        assertNotNull(token)
        // v1xyz and v1abc give the same token while v2xyz does not, so the last three characters
        // do not affect the token.
        assertEquals(token, DeviceInfoCrypto.buildToken(context, "v1abc", "tag"))
        assertNotEquals(token, DeviceInfoCrypto.buildToken(context, "v2xyz", "tag"))
    }
}
