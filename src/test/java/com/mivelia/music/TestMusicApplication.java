package com.mivelia.music;

import com.mivelia.music.lrc.LyricsCache;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: every Robolectric test starts the app anew in one JVM, so the static state that a
 * new process would not have is cleared before MusicApplication runs.
 */
public class TestMusicApplication extends MusicApplication
{
    @Override
    public void onCreate()
    {
        ReflectionHelpers.setStaticField(LyricsCache.class, "cacheDatabase", null);
        super.onCreate();
    }
}
