/*
 * Checks where LyricsFileStore.save writes a lyrics file and which path it returns. By default it
 * writes to Lyrics under external storage, then to the folder set by LyrDownloadDir, and beside
 * the song once DownloadSavePos is 1.
 */
package com.mivelia.music.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.mivelia.common.Preferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsFileStoreTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesInTheDownloadFolderOrBesideTheSong() throws Exception
    {
        String song = new File(folder.getRoot(), "s.mp3").getPath();
        File external = Environment.getExternalStorageDirectory();
        assertEquals(new File(external, "Lyrics/a.lrc").getPath(), LyricsFileStore.save(song, "a.lrc", "x"));
        Preferences.getPreferences().edit().putString("LyrDownloadDir", "Dl/Lyr").commit();
        assertEquals(new File(external, "Dl/Lyr/a.lrc").getPath(), LyricsFileStore.save(song, "a.lrc", "x"));

        // LyrDownloadDir stays set here, so the expected path shows that DownloadSavePos 1 takes
        // precedence over it.
        Preferences.getPreferences().edit().putString("DownloadSavePos", "1").commit();
        String saved = LyricsFileStore.save(song, "a.lrc", "[00:01.00]Café");
        assertEquals(new File(folder.getRoot(), "a.lrc").getPath(), saved);
        // The non-ASCII text comes back intact when read as UTF-8.
        assertEquals("[00:01.00]Café", new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        try
        {
            // The song's folder here is the saved a.lrc, a regular file, so the save is expected
            // to fail with an IOException.
            LyricsFileStore.save(saved + "/s.mp3", "a.lrc", "x");
            fail();
        } catch (IOException expected)
        {
        }
    }
}
