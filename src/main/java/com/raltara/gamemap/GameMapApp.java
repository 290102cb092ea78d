/*
 * Keeps the application context in a static field from onCreate on; getContext returns null if
 * called before onCreate has run.
 */
package com.raltara.gamemap;

import android.app.Application;
import android.content.Context;

/**
 * The application. Utilities called without a Context use its context.
 */
public class GameMapApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
