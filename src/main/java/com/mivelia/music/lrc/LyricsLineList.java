/*
 * List of LyricsLine entries that also records the LyricsData owning it.
 */
package com.mivelia.music.lrc;

import java.util.ArrayList;

public class LyricsLineList extends ArrayList<LyricsLine>
{
    final LyricsData owner;
    
    public LyricsLineList(final LyricsData owner) {
        this.owner = owner;
    }
}
