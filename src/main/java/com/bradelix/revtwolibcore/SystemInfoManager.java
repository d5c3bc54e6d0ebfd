/*
 * Builds a map of device facts (manufacturer, model, OS release, SDK level and default-locale
 * language) and host app facts (package name and version name) in a fresh HashMap on each call.
 */
package com.bradelix.revtwolibcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * Facts about the device and the host app, sent with each new ticket.
 */
public class SystemInfoManager {

    public static HashMap<String, Object> getSystemInfo(Context context) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        // The language comes from the default Locale, not from CustomizationManager.
        info.put("language", getLanguageCode());
        info.put("package", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("appVersion", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("appVersion", null);
        }
        return info;
    }

    public static String getLanguageCode() {
        // Returns the locale's language code alone, e.g. "en" for the locale en_US.
        return Locale.getDefault().getLanguage();
    }
}
