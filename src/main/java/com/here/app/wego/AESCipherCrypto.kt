/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and moves them around as
 * Base64 text whose first 16 bytes are the IV. Each cipher call derives a fresh 256-bit key with
 * PBKDF2. The password and salt for that key come from one of two places. In DynamicKey mode they
 * are the caller's password and a random salt made once per instance. In PredefinedKey mode both
 * are unmasked from the embedded byte arrays by the XOR helpers.
 */
package com.here.app.wego

import android.util.Base64
import java.security.SecureRandom
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

class AESCipherCrypto(private val mode: Mode = Mode.PredefinedKey) {
  sealed class Mode {
    data class DynamicKey(val password: String) : Mode()
    object PredefinedKey: Mode()
  }
    private val saltSize = 8
    private val ivSize = 16
    private val keySize = 256
    /** A DynamicKey's salt, made once so that what this instance encrypts it can decrypt. */
    private val dynamicSalt by lazy { randomData(saltSize) }
    private val tmpRnd = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    private val tmpbase = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

    private val tokens = arrayOf("RmAhBvENbTwN7moE9CfCTg==", "d8dyTww8VZd4SK78O0sbBQ==")

    /**
     * Decodes the two tokens and XORs them byte by byte into a mask, then applies that mask to
     * input through the two-argument overload.
     */
    private fun get(input: ByteArray): ByteArray {
        val _key1 = Base64.decode(tokens[0], Base64.NO_WRAP)
        val _key2 = Base64.decode(tokens[1], Base64.NO_WRAP)
        val _key = ByteArray(_key1.size)
        for (i in _key2.indices) {
            _key[i] = (_key1[i].toInt() xor _key2[i].toInt()).toByte()
        }
        return get(input, _key)
    }
    /**
     * XORs a copy of input with pin, repeating pin over the input. For example, with a 16-byte
     * pin, index 17 uses pin[1]. The caller's array is left unchanged.
     */
    private fun get(input: ByteArray, pin: ByteArray): ByteArray {
        val result = input.copyOf(input.size)
        for (i in result.indices) {
            val j = i % pin.size
            result[i] = pin[j] xor result[i]
        }

        return result
    }

    /**
     * Returns null instead of throwing when key derivation or cipher setup fails, so encrypt and
     * decrypt report that failure as a null result.
     */
    private fun cipher(iv: ByteArray, mode: Int): Cipher? {
        try {
            val key = createKey()

            val skeySpec = SecretKeySpec(key, "AES")
            val ivParameterSpec = IvParameterSpec(iv)

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(mode, skeySpec, ivParameterSpec)

            return cipher
        } catch (ex: Exception) {
            return null
        }

    }

    /**
     * PBKDF2 runs with 10000 iterations and keySize 256 bits, so the encoded secret is 32 bytes
     * and the cipher is AES-256. In DynamicKey mode the salt is per instance, so another instance
     * given the same password derives a different key.
     */
    private fun createKey(): ByteArray {
        val pswrd: String
        val salt: ByteArray
        when (val mode = mode) {
            is Mode.DynamicKey -> {
                pswrd = mode.password
                salt = dynamicSalt
            }
            Mode.PredefinedKey -> {
                pswrd = String(get(tmpbase), Charsets.UTF_8)
                salt = get(tmpRnd)
            }
        }
        val spec = PBEKeySpec(pswrd.toCharArray(), salt, 10000, keySize)
        val generateSecret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
        return generateSecret.encoded
    }

    private fun randomData(dataLength: Int): ByteArray {
        val random = SecureRandom()
        val data = ByteArray(dataLength)
        random.nextBytes(data)

        return data
    }


    /**
     * The decoded data must hold at least ivSize bytes, or the IV slice throws. An empty string
     * throws IllegalArgumentException before any decoding is done.
     */
    fun decrypt(str: String): String? {
        if (str.isEmpty()) {
            throw IllegalArgumentException("String is empty")
        }

        // The first ivSize bytes carry the IV, the rest is the cipher text.
        val data = Base64.decode(str, Base64.NO_WRAP)
        val _iv = data.sliceArray(0 until ivSize)
        val _data = data.sliceArray(ivSize..data.lastIndex)

        val cipher = cipher(_iv, Cipher.DECRYPT_MODE)
        var result: ByteArray? = null
        if (cipher != null) {
            // A blob that does not decrypt with this key gives null, as the callers expect.
            result = try { cipher.doFinal(_data) } catch (e: GeneralSecurityException) { null }
        }
        if (result != null)
            return String(result, Charsets.UTF_8)
        return null
    }

    fun encrypt(str: String): String? {
        // A fresh random IV for each call means the same plaintext encrypts to different outputs.
        val iv = randomData(ivSize)
        val cipher = cipher(iv, Cipher.ENCRYPT_MODE)

        var result: ByteArray? = null
        if (cipher != null) {
            result = cipher.doFinal(str.toByteArray(Charsets.UTF_8))
        }

        if (result != null) {
            // The IV goes first, as decrypt reads it.
            return Base64.encodeToString(iv + result, Base64.NO_WRAP)
        }
        return null
    }
}
