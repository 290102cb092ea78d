/*
 * Supplies a device id, preferring the system's ANDROID_ID and falling back to a random id stored
 * once in the preferences, plus a device description and a formatter for second-based times.
 */
package utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.raltara.gamemap.GameMapApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The device's id and description, and the display of server times.
 */
public class DeviceInfo {
    private static final String DEVICE_ID_KEY = "device_id";

    /** ANDROID_ID, or else a random id kept in the preferences. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(GameMapApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        id = (String) PrefUtils.get(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            // Unlike no_zuo, this UUID keeps its hyphens (36 characters).
            id = UUID.randomUUID().toString();
            PrefUtils.put(DEVICE_ID_KEY, id);
        }
        return id;
    }

    /** E.g. "Google Pixel 4, Android 11". */
    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    /**
     * Seconds since the epoch as "yyyy-MM-dd HH:mm"; anything else is returned unchanged.
     */
    public static String formatTime(String time) {
        try {
            // Spaces are trimmed and seconds times 1000 give Date's milliseconds, shown in the
            // device's locale and time zone.
            long seconds = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
        } catch (RuntimeException e) {
            return time;
        }
    }
}
