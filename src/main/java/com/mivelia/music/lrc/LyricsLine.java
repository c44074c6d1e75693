/*
 * One lyric line: its text, start time in milliseconds, and owning LyricsData.
 */
package com.mivelia.music.lrc;

public class LyricsLine
{
    public String text;
    public int time;
    final LyricsData owner;
    
    public LyricsLine(final LyricsData owner) {
        this.owner = owner;
    }
}
