/*
 * Two static helpers. isNetworkDown asks the application context's ConnectivityManager for the
 * active network. isFastClick keeps one shared timestamp and turns away any call that comes less
 * than FAST_CLICK_MS after the last accepted one.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltara.gamemap.GameMapApp;

/**
 * Network state and a guard against repeated taps.
 */
public class NetworkUtils {
    private static final long FAST_CLICK_MS = 1000;
    private static long lastClickTime;

    /** True when there is no connected active network. */
    public static boolean isNetworkDown() {
        ConnectivityManager cm = (ConnectivityManager) GameMapApp.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** True when called again within a second of the last accepted call. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A turned-away call leaves lastClickTime as it was, so the window runs from the last
        // accepted call: accepted at 0 ms, turned away at 400 ms, accepted again at 1000 ms.
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
