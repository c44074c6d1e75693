/*
 * Queries the lyrics server over HTTP by artist and title and parses its XML reply into a result
 * list. Each reply that parses is stored in a preferences file, keyed by song path. A cache-only
 * search reads that stored reply instead, and adds nothing when none is stored. Failures become a
 * LyricsException carrying a message resource.
 */
package com.mivelia.music.lyrics;

import android.content.SharedPreferences;
import android.util.Log;

import com.mivelia.common.Preferences;
import com.mivelia.zikiplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Searches the lyrics server and keeps its last reply for each song, so that a later cache-only
 * search answers without the network.
 */
public class LyricsSearcher
{
    public static void search(final String songFile, final String artist, final String title, final boolean cacheOnly, final LyricsSearchResults results) throws LyricsException {
        final SharedPreferences cache = Preferences.getContext().getSharedPreferences("LyricsSearchCache", 0);
        String xml;
        if (cacheOnly) {
            // Without a song path there is no key, so a cache-only search leaves results
            // unchanged.
            xml = (songFile == null) ? null : cache.getString(songFile, null);
            if (xml == null) {
                return;
            }
        }
        else {
            // The LyricsServer setting overrides the built-in address; artist and title are
            // URL-encoded, with null sent as empty.
            final String server = Preferences.getPreferences().getString("LyricsServer", Preferences.getContext().getString(R.string.lyrics_server_url));
            xml = download(server + "/search?artist=" + encode(artist) + "&title=" + encode(title));
        }
        try {
            results.loadFromXml(xml);
        }
        catch (Exception e) {
            // Items read before the parse error stay in results.
            throw new LyricsException(R.string.lyrics_server_bad_answer, e);
        }
        // Only a reply that could be read is kept.
        if (!cacheOnly && songFile != null) {
            // The reply replaces any earlier one for this song path; commit writes to storage
            // before returning.
            cache.edit().putString(songFile, xml).commit();
        }
    }
    
    /**
     * search, with a failure only logged.
     */
    public static void readCachedSearch(final String songFile, final String artist, final String title, final boolean cacheOnly, final LyricsSearchResults results) {
        try {
            search(songFile, artist, title, cacheOnly, results);
        }
        catch (LyricsException e) {
            Log.e("LyricsSearcher", "Lyrics search failed", e);
        }
    }
    
    /**
     * The text at url, read as UTF-8.
     */
    public static String download(final String url) throws LyricsException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as a bad answer. This LyricsException is not an
            // IOException, so it passes the catch below unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new LyricsException(R.string.lyrics_server_bad_answer, null);
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            // The whole body is gathered before decoding, so a multi-byte character split between
            // two buffers still decodes correctly.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException e) {
            // Timeouts, connection errors and read errors all arrive as IOException and are
            // reported as an unreachable server.
            throw new LyricsException(R.string.lyrics_server_unreachable, e);
        }
        finally {
            // Runs on every path, including the non-200 case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    private static String encode(final String text) {
        try {
            // Java supports UTF-8 on every platform, so the catch branch is not expected to run.
            return URLEncoder.encode((text == null) ? "" : text, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
