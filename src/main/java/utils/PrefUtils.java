/*
 * Reads and writes one private SharedPreferences file through the application context. put chooses
 * the editor method by the value's runtime type and falls back to a Gson JSON string. get chooses
 * the getter by the default's type. getList parses such a JSON string back into a typed list. A
 * key must be read with a default of the same type it was written with.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltara.gamemap.GameMapApp;

import java.util.ArrayList;

/**
 * The app's preferences. Strings, booleans and numbers are kept as they are; other objects, such
 * as lists, as Gson JSON.
 */
public class PrefUtils {
    private static final String NAME = "gamemap";

    private static SharedPreferences prefs() {
        return GameMapApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // A null value goes through putString, whatever type the key held before.
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        // apply updates the in-memory preferences at once, so a get right after this sees the
        // value, while the disk write happens later.
        editor.apply();
    }

    /**
     * Returns the stored value as the default's type, or the default when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A default of any other type, null included, comes back as it is and the key is never
        // read.
        return defaultValue;
    }

    /**
     * A list kept by put(key, list); empty when the key is absent.
     */
    public static <T> ArrayList<T> getList(String key, Class<T> clazz) {
        String json = prefs().getString(key, null);
        if (json == null) return new ArrayList<>();
        // getParameterized builds the type ArrayList of clazz, so Gson creates clazz objects for
        // the items instead of generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
