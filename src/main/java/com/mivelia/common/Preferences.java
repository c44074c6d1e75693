package com.mivelia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static front for the application context and its default preferences; init runs in
 * MusicApplication before any activity.
 */
public class Preferences
{
    static Context context;
    
    public static void init(final Context context) {
        Preferences.context = context;
    }
    
    public static Context getContext() {
        return Preferences.context;
    }
    
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Preferences.context);
    }
}
