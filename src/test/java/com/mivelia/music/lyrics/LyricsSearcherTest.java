/*
 * Runs LyricsSearcher against a local LyricsServer on a free port, reached through the
 * LyricsServer preference. It then searches again after the server stops, to check the kept reply
 * and the failure message that LyricsException.describe gives from the app's strings.
 */
package com.mivelia.music.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mivelia.common.Preferences;
import com.mivelia.zikiplayer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LyricsServer;

@RunWith(RobolectricTestRunner.class)
public class LyricsSearcherTest
{
    /**
     * Gives the message of the LyricsException the download must throw. fail throws an
     * AssertionError that this catch does not take, so the final return only satisfies the
     * compiler.
     */
    static String describeFailure(String url)
    {
        try
        {
            LyricsSearcher.download(url);
            fail();
        } catch (LyricsException e)
        {
            return e.describe(RuntimeEnvironment.getApplication());
        }
        return null;
    }

    @Test
    public void searchDownloadCachedReplyAndUnreachableServer() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        LyricsServer s = LyricsServer.start(0, new File("stubs/lyrics"));
        Preferences.getPreferences().edit().putString("LyricsServer", s.baseUrl()).commit();
        LyricsSearchResults results = new LyricsSearchResults();
        String text;
        try
        {
            LyricsSearcher.search("/m/river.mp3", "ben harrow", "River Song", false, results);
            text = LyricsSearcher.download(results.get(0).url);
            // The server answers 404 for a file it does not hold, which is expected to read as a
            // bad answer.
            assertEquals(app.getString(R.string.lyrics_server_bad_answer), describeFailure(s.baseUrl() + "/lyrics/none.lrc"));
        } finally
        {
            // Stopping in finally frees the port even when an assertion above fails.
            s.stop();
        }
        assertEquals(1, results.size());
        assertEquals("Ben Harrow - River Song.lrc", results.get(0).saveFileName);
        assertTrue(text.startsWith("[ti:River Song]\n[ar:Ben Harrow]\n[00:02.00]"));

        LyricsSearchResults cached = new LyricsSearchResults();
        // With the fourth argument true and the server stopped, the same song path with empty
        // artist and title still gives the earlier hit, so the reply was kept for that song.
        LyricsSearcher.search("/m/river.mp3", "", "", true, cached);
        assertEquals(results.get(0).url, cached.get(0).url);
        assertEquals(1, cached.size());
        LyricsSearcher.search("/m/other.mp3", "", "River", true, cached);
        assertEquals(1, cached.size());

        try
        {
            LyricsSearcher.search("/m/other.mp3", "", "River", false, cached);
            fail();
        } catch (LyricsException e)
        {
            assertEquals(app.getString(R.string.lyrics_server_unreachable), e.describe(app));
        }
    }
}
