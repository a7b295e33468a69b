package com.syvinix.civitas.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Holds the application context, set once by App, and gives the device's identifier read through
 * it: the input from which TokenGenerator derives the device token.
 */
public class AppContextHolder {
    private static Context context;

    public static void set(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    /**
     * The device's ANDROID_ID; a device that has none gives its serial, so the input is never null.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Build.SERIAL;
    }
}
