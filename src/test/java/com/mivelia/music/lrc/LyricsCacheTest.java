package com.mivelia.music.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LyricsCache over the real database that MusicApplication opens. */
@RunWith(RobolectricTestRunner.class)
public class LyricsCacheTest
{
    @Test
    public void associationsMarkerAndOffset()
    {
        assertTrue(LyricsCache.isUnassociated("/m/a.mp3"));
        LyricsCache.setLyricsFile("/m/a.mp3", "/m/a.lrc");
        LyricsCache.saveAssociation("/m/a.mp3", "/m/a.lrc", 1500);
        assertEquals(1500, LyricsCache.getOffset("/m/a.mp3"));
        // the same file again keeps the offset; another file resets it
        LyricsCache.setLyricsFile("/m/a.mp3", "/m/a.lrc");
        assertEquals(1500, LyricsCache.getOffset("/m/a.mp3"));
        LyricsCache.setLyricsFile("/m/a.mp3", "/m/b.lrc");
        assertEquals(0, LyricsCache.getOffset("/m/a.mp3"));
        // the marker never replaces a real file
        LyricsCache.markNoLyrics("/m/a.mp3");
        assertEquals("/m/b.lrc", LyricsCache.getLyricsFile("/m/a.mp3"));

        LyricsCache.markNoLyrics("/m/c.mp3");
        assertNull(LyricsCache.getLyricsFile("/m/c.mp3"));
        assertFalse(LyricsCache.isUnassociated("/m/c.mp3"));
    }
}
