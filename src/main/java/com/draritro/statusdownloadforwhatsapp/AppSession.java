/*
 * Application subclass that, once the process starts, stores the application context and the
 * default shared preferences in static fields. Other code can then reach them without a Context;
 * both stay null until onCreate runs.
 */
package com.draritro.statusdownloadforwhatsapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSession extends Application {
    public static Context appContext;
    public static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
