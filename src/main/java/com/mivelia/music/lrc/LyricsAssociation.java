/*
 * Plain record of one song's lyrics file and its timing offset.
 */
package com.mivelia.music.lrc;

public class LyricsAssociation
{
    public String lyricsFile;
    public int offset;
    
    public LyricsAssociation() {
        this.offset = 0;
    }
}
