/*
 * Encrypts and decrypts strings with a key derivation and framing that both methods share, so a
 * result decrypts only with the key that produced it. Both methods wrap every failure, including a
 * wrong key or malformed input, in IllegalStateException.
 */
package com.torlanex.android.devlibs.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  AES加解密：密钥由key的SHA-256摘要得出，结果为Base64(IV + 密文)
 */
public class AESUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String value, String key) {
        try {
            byte[] iv = new byte[16];
            // A new random 16-byte IV on each call means the same text and key give a different
            // result every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // The IV comes first so decrypt can read it back: 16 bytes of IV, then the ciphertext.
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            return Base64Utils.encode(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String value, String key) {
        try {
            byte[] data = Base64Utils.decode(value);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Reads bytes 0–15 as the IV and the rest as ciphertext; decoded input shorter than 16
            // bytes fails and is rethrown.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        // Only the first 16 of the 32 digest bytes are used, which gives a 128-bit AES key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
