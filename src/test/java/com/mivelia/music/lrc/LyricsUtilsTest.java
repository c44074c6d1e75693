/*
 * Checks that a lyrics search over the song's folder finds files named after the title, with or
 * without the artist and in any letter case. It also checks that a file recorded in LyricsCache
 * for the song moves to the top of a later search.
 */
package com.mivelia.music.lrc;

import static org.junit.Assert.assertEquals;

import com.mivelia.music.lyrics.LyricsSearchResults;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsUtilsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchFindsLyricsBesideTheSongAndPromotesTheAssociatedOne() throws Exception
    {
        String song = folder.newFile("Morning Light.mp3").getPath();
        folder.newFile("Ada Stone - Morning Light.lrc");
        folder.newFile("morning light.TXT");
        folder.newFile("notes.txt");
        LyricsSearchResults found = LyricsUtils.searchLyrics(song, "Morning Light", "Ada Stone");
        // notes.txt does not contain the title and is left out.
        assertEquals(2, found.size());
        String second = found.get(1).url;
        assertEquals(new File(second).getName(), found.get(1).saveFileName);

        LyricsCache.setLyricsFile(song, second);
        LyricsSearchResults promoted = LyricsUtils.searchLyrics(song, "Morning Light", "Ada Stone");
        assertEquals(2, promoted.size());
        // The recorded file comes first and the other drops to second.
        assertEquals(second, promoted.get(0).url);
        assertEquals(found.get(0).url, promoted.get(1).url);
    }
}
