package com.draravel.connecteddiagnostics.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and encryption of the values the app stores and sends.
 * hashString is a SHA-256 hex digest, the same for the same input, so it can key database rows;
 * encrypt and encryptForStorage are AES-CBC with a random IV in front of the cipher text, as
 * Base64 text; decryptForStorage reverses them. A null input gives null.
 */
public class EncryptionHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final String KEY_SOURCE = "connecteddiagnostics.storage.key";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKeySpec key;

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes, or upper-case hex when upperCase is set. The
     * output holds only hex digits, so it can go into SQL literals and LIKE patterns.
     */
    public static String hashString(String value, boolean upperCase) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts the value; with urlSafe the Base64 text uses '-' and '_' instead of '+' and '/'.
     */
    public static String encrypt(String value, boolean urlSafe) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, urlSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts a value kept in the database or the preferences.
     */
    public static String encryptForStorage(String value) {
        return encrypt(value, false);
    }

    /**
     * Reverses encryptForStorage. Null gives null, "" gives "", and text that cannot be decrypted
     * gives null.
     */
    public static String decryptForStorage(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static synchronized SecretKeySpec getKey() throws Exception {
        if (key == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }
        return key;
    }
}
