package com.mivelia.music.ui.lyrics;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows the chosen entry of a list setting as its summary when the setting changes.
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final PreferenceZPActivity activity;

    PreferenceChangeListener(PreferenceZPActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        Preference preference = activity.findPreference(key);
        if (preference instanceof ListPreference)
            preference.setSummary(((ListPreference)preference).getEntry());
    }
}
