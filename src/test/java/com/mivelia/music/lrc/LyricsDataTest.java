/*
 * Checks how LyricsData turns lyrics into timed lines, comparing each result as one string. The
 * first test parses LRC text with tags, an offset and malformed stamps; the second parses untagged
 * Windows-1252 bytes, timed by character count, then a tagged file with the same object.
 */
package com.mivelia.music.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsDataTest
{
    /**
     * Joins each line as time=text| in order, so one comparison checks the count, order, times and
     * texts together.
     */
    static String timesAndTexts(LyricsData data)
    {
        StringBuilder text = new StringBuilder();
        for (LyricsLine line : data.getLines())
            text.append(line.time).append('=').append(line.text).append('|');
        return text.toString();
    }

    @Test
    public void lrcTagsOffsetAndBadTags()
    {
        LyricsData data = new LyricsData();
        String lrc = "[ti:Song]\n[offset:500]\n[00:20.00][00:05.00]Chorus\n[00:01.234]One\n"
                + "[0a:10.00]Bad minutes\n[00:12]Verse\n[00:14.5]Short fraction\n\nno tag";
        assertTrue(data.parse(lrc, "/m/a.lrc", 180000, 200));
        assertFalse(data.isPlainText());
        // The offset tag leaves stamps unshifted, so [00:01.234] gives 1234. Two stamps on one
        // line give two entries, and [00:12] counts as 12000. The tag lines, the bad minutes, the
        // one-digit fraction and the untagged lines give none.
        assertEquals("1234=One|5000=Chorus|12000=Verse|20000=Chorus|", timesAndTexts(data));
        assertEquals(700, data.getTotalDuration());
        assertEquals(200, data.getDuration());
    }

    @Test
    public void plainTextAndWindows1252Bytes() throws Exception
    {
        LyricsData data = new LyricsData();
        // 4 + 0 + 16 characters over 45000 - 25000 ms: 1000 ms a character, from 15000
        byte[] text = "ID: 42\r\nCafé\r\n\r\ndéjà vu, encore!".getBytes("windows-1252");
        assertTrue(data.parseBytes("/m/a.txt", text, 45000, 0));
        assertTrue(data.isPlainText());
        assertEquals("15000=Café|19000=|19000=déjà vu, encore!|", timesAndTexts(data));
        // an unknown length counts as 240000 ms: 10750 ms a character
        data.parseBytes("/m/a.txt", text, 0, 0);
        // Four characters at 10750 ms each take 43000 ms, so the next lines start at 15000 + 43000
        // = 58000.
        assertEquals("15000=Café|58000=|58000=déjà vu, encore!|", timesAndTexts(data));

        data.parseBytes("/m/b.lrc", "[00:03.00]Crème brûlée".getBytes("windows-1252"), 0, 0);
        assertFalse(data.isPlainText());
        assertEquals("3000=Crème brûlée|", timesAndTexts(data));
    }
}
