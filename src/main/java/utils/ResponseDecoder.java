/*
 * Turns a Base64 server response back into its JSON text by decoding the bytes as UTF-8.
 */
package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The server answers with Base64 of the UTF-8 JSON; decode gives the JSON back.
 */
public class ResponseDecoder {

    public static String decode(String response) {
        return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
