/*
 * Singleton access to one SharedPreferences file of user settings: the token, push registration
 * id, name, email, language, first-run flag, a counter and a sent flag. init stores the Context
 * that every read and write uses, so it must run before any getter or setter. Reads fall back to
 * null for strings, -1 for ints and false for booleans. Writes use commit and so finish before
 * returning.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    private static UserPrefs instance;

    private static String prefsName = "w3is2";
    private static String tokenKey = "token";
    private static String pushTokenKey = "registration_id";
    private static String nameKey = "nombre";
    private static String languageKey = "language";
    private static String firstTimeKey = "no_first_time";
    private static String emailKey = "email";
    private static String vidCounterKey = "vid_counter";

    private Context context;

    // Kinda' constructor
    public synchronized void init(Context context) {
        // Rejects null; a later call replaces the context on the same instance.
        if(context==null) throw new IllegalArgumentException("La configuracion no se puede inicializar con null");
        this.context = context;
    }

    /**
     * Creates the instance on first call; it has no context until init runs.
     */
    public static UserPrefs getInstance() {
        if(instance == null) {
            synchronized (UserPrefs.class) {
                instance = new UserPrefs();
            }
        }
        return instance;
    }

    // Getters
    public String getToken() {
        return readString(tokenKey);
    }

    public String getPushToken() {
        return readString(pushTokenKey);
    }

    /**
     * False until markNoFirstTime has run, since the key defaults to false.
     */
    public boolean isNotFirstTime() {
        return readBoolean(firstTimeKey);
    }

    public String getName() {
        return readString(nameKey);
    }

    public String getLanguage() {
        return readString(languageKey);
    }

    public String getEmail() {
        return readString(emailKey);
    }

    // Setters
    public void setToken(String token) {
        saveString(tokenKey, token);
    }

    public void setPushToken(String pushToken) {
        saveString(pushTokenKey, pushToken);
    }

    public void markNoFirstTime() {
        saveBoolean(firstTimeKey, true);
    }

    public void setName(String name) {
        saveString(nameKey, name);
    }

    public void setEmail(String email) {
        saveString(emailKey, email);
    }

    public void setLanguage(String language) {
        saveString(languageKey, language);
    }

    /**
     * Starts from readInt's -1 default, so on a fresh file the first call stores 0 and the next
     * stores 1.
     */
    public void incrementVidCounter() {
        int prev = readInt(vidCounterKey);
        prev++;
        saveInt(vidCounterKey, prev);
    }

    /**
     * Returns -1 when the counter was never set.
     */
    public int getVidCounter() {
        return readInt(vidCounterKey);
    }

    public void setVidCounter(int counter) {
        saveInt(vidCounterKey, counter);
    }

    /**
     * The key literal is written out here and in setRegistrationIdSent, so the two must stay
     * equal.
     */
    public boolean isRegistrationIdSent() {
        return readBoolean("registration_id_sended");
    }

    public void setRegistrationIdSent(boolean sent) {
        saveBoolean("registration_id_sended", sent);
    }

    // Access
    private String readString(String key) {
        // Every accessor looks up the file by prefsName in MODE_PRIVATE through the stored
        // context; with no init, context is null and this throws NullPointerException.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    private int readInt(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, -1);
    }

    private boolean readBoolean(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private void saveBoolean(String key, boolean value){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void saveString(String key, String value){
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    private void saveInt(String key, int value){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    // Helper methods
    private SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }
}
