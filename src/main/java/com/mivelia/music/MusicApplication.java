/*
 * Sets up preferences and the lyrics cache once per process, before any activity or service is
 * created.
 */
package com.mivelia.music;

import android.app.Application;

import com.mivelia.common.Preferences;
import com.mivelia.music.lrc.LyricsCache;

public class MusicApplication extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        LyricsCache.init(this);
    }
}
