/*
 * Static helpers that find lyrics for a song by combining the user's search folder setting, the
 * association cache and LyricsCrypto. A cached association is preferred: getLyricsPath only
 * computes a path when the cache has none, and searchLyrics moves the cached file into the results
 * it parsed from LyricsCrypto's XML.
 */
package com.mivelia.music.lrc;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mivelia.common.Preferences;
import com.mivelia.music.lyrics.LyricsSearchResults;
import com.mivelia.music.lyricsio.LyricsCrypto;

import java.io.File;

public class LyricsUtils
{
    public static String getLyricsSearchDir() {
        final String searchDir = Preferences.getPreferences().getString("LyrSearchDir", "");
        // An empty setting gives an empty string; otherwise the folder is resolved under external
        // storage.
        return TextUtils.isEmpty(searchDir) ? "" : new File(Environment.getExternalStorageDirectory(), searchDir).getPath();
    }
    
    public static String getLyricsPath(final String songPath, final String title, final String artist) {
        String lyricsPath = LyricsCache.getLyricsFile(songPath);
        if (lyricsPath == null) {
            // Songs marked as having no lyrics also reach this line, since getLyricsFile hides the
            // marker.
            lyricsPath = LyricsCrypto.computeLyricsPath(songPath, title, artist);
        }
        return lyricsPath;
    }
    
    public static LyricsSearchResults searchLyrics(final String songPath, final String title, final String artist) {
        final String searchXml = LyricsCrypto.fetchSearchResult(songPath, title, artist);
        final LyricsSearchResults results = new LyricsSearchResults();
        try {
            results.loadFromXml(searchXml);
        }
        catch (Exception e) {
            Log.e("LyricsLocalSearch", "Failed to parse lyrics search result.", e);
        }
        final String lyricsFile = LyricsCache.getLyricsFile(songPath);
        if (lyricsFile != null) {
            // The cached file is placed among the results even when the search fetched nothing.
            results.promoteOrAdd(lyricsFile);
        }
        return results;
    }
}
