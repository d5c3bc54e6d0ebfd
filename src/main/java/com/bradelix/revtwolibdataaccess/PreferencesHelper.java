package com.bradelix.revtwolibdataaccess;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings: the registration, the chat settings and the user's name and
 * email, which the host sets with putExtra under "username" and "email".
 */
public class PreferencesHelper {

    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("bradelix", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putExtra(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putExtra(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getUsername() {
        return getString("username");
    }

    public String getEmail() {
        return getString("email");
    }
}
