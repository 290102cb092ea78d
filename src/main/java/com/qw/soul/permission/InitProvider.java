/*
 * Uses a content provider's onCreate, which Android runs during app startup, to log and then
 * initialize Es_2.tK() with the application context; the data methods serve nothing, returning
 * null or 0.
 */
package com.qw.soul.permission;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import k3.Es_2;

import o3.Ws_2;

public class InitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // isInit is set to true before the check, so the init branch always runs.
        boolean isInit ;
        Log.d("qw","init "+true);
        Ws_2.Ws(InitProvider.class.getSimpleName(), "auto init"+" "+true);
        //autoInit :是否自动初始化 默认true
        isInit = true;
        // The cast needs getContext() to be an Application instance, otherwise a
        // ClassCastException is thrown.
        if (isInit)
            Es_2.tK().Es((Application) getContext());
        // Returning true tells Android the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] argStrings, String s, String[] argStrings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] argStrings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] argStrings) {
        return 0;
    }
}
