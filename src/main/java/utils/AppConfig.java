/*
 * Keeps one shared instance whose getNoZuo makes a random value once and stores it in the
 * preferences.
 */
package utils;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Values of this install.
 */
public class AppConfig {
    private static final String KEY_NO_ZUO = "no_zuo";
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The app's no_zuo: a random value made on first use and kept in the preferences ("no_zuo").
     * Uploads are packed with the password derived from it and send it along.
     */
    public synchronized String getNoZuo() {
        String noZuo = (String) PrefUtils.get(KEY_NO_ZUO, "");
        if (TextUtils.isEmpty(noZuo)) {
            // A UUID without hyphens gives 32 hex characters; synchronized keeps two first calls
            // from storing different values.
            noZuo = UUID.randomUUID().toString().replace("-", "");
            PrefUtils.put(KEY_NO_ZUO, noZuo);
        }
        return noZuo;
    }
}
