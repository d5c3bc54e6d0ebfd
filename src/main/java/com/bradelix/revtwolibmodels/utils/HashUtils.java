/*
 * Keyed hashing helper that computes the HMAC used in request signing.
 */
package com.bradelix.revtwolibmodels.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {

    /**
     * HMAC-SHA256 of data under key, as lower-case hex.
     */
    public static String getSHA256KeyData(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // %02x on a Byte adds 256 to negative values and pads to two digits, so -1 gives
                // "ff" and the 32-byte MAC gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including null data or a null key, whose getBytes runs inside the try,
            // comes out as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
