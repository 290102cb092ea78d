/*
 * Turns a no_zuo, a salt and a key into a fixed-length hex string with HMAC-SHA256, using only the
 * standard Java library.
 */
package utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a map archive's zip password from the map's no_zuo. Plain Java only: the stand-in
 * server packs its seed maps with this same class.
 */
public class CipherUtils {

    /**
     * One-way: HMAC-SHA256 over noZuo + salt, keyed by key, as lower-case hex (64 characters).
     */
    public static String encode(String noZuo, String salt, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The salt is appended with no separator, so ("ab", "c") and ("a", "bc") give the same
            // digest.
            byte[] digest = mac.doFinal((noZuo + salt).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0 to 255, so -1 prints "ff" and 32 bytes
                // give 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // HmacSHA256 is present on every Java and Android runtime.
            throw new IllegalStateException(e);
        }
    }
}
