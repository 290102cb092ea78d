/*
 * Makes the status bar translucent and adds the platform's status bar height to the title view's
 * top padding, so the title's content sits below the bar.
 */
package utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the title bar run under a translucent status bar, padded by the status bar's height.
 */
public class StatusBarUtils {

    public static void apply(Activity activity, View titleView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // resId is 0 when the platform has no such dimen, and then the padding stays unchanged.
        // The height is added to the current padding, so a second call pads twice.
        if (resId > 0) height = activity.getResources().getDimensionPixelSize(resId);
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + height,
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }
}
