/*
 * Receives the Play Store install-referrer broadcast and passes a non-empty referrer string to
 * SDKUtils.SaveRefStr.
 */
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallRefReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read outside the try, so an exception thrown here is not swallowed by the catches below.
        String referrer = intent.getStringExtra("referrer");
        // Any Exception or Error from the check or the save is swallowed, so onReceive always
        // returns normally.
        try {
            String action = intent.getAction();
            // trim() lets an action with surrounding whitespace still match, and a null action is
            // skipped.
            if (action != null && action.trim().equals("com.android.vending.INSTALL_REFERRER")) {
                // Null or empty referrers are ignored.
                if (referrer != null && !referrer.equals("")) {
                    SDKUtils.SaveRefStr(referrer);
                }
            }
        }catch (Exception e1){
        }catch (Error e2){
        }
    }
}
