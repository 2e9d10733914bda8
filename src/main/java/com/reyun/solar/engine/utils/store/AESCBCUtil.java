/*
 * Turns device values into strings the SDK can store: encode hashes text with SHA-256 into
 * lowercase hex, and encrypt seals it with AES in CBC mode with PKCS5 padding, then Base64-encodes
 * it. Each method maps a null argument to "" before doing any work.
 */
package com.reyun.solar.engine.utils.store;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * encode turns a device value into a fixed-length id (SHA-256, hex); encrypt seals a value with
 * AES/CBC under the SDK's key (Base64). Both give "" on failure.
 */
public final class AESCBCUtil {
    /**
     * Both arrays are 16 bytes of UTF-8. The key length selects AES-128, and the IV length matches
     * AES's 16-byte block, which CBC needs.
     */
    private static final byte[] KEY = "solar.engine.sdk".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "se.distinct.iv16".getBytes(StandardCharsets.UTF_8);

    public static String encode(String value) {
        if (value == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x prints a byte as two unsigned hex digits (-1 gives "ff", 10 gives "0a"), so the
            // 32-byte digest always yields 64 characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String value) {
        if (value == null) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // PKCS5 padding adds 1 to 16 bytes, so a 5-byte value seals to 16 bytes and a 16-byte
            // value seals to 32.
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
