/*
 * List of wrapped display rows for a LyricsView, with a helper that counts how many consecutive
 * rows begin at the same time.
 */
package com.mivelia.music.ui.lyrics;

import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------
class DisplayLineList extends ArrayList<DisplayLine>
{
    final LyricsView view;

    DisplayLineList(LyricsView view)
    {
        super();
        this.view = view;
    }

    /**
     * Counts rows from lineIndex onward that share its startTime, which is how the pieces of one
     * wrapped lyric are grouped; e.g. start times 0, 0, 0, 4000 give 3 at index 0, and an
     * out-of-range index gives 0.
     */
    protected int countLinesSameTime(int lineIndex)
    {
        if (lineIndex < 0 || lineIndex >= size())
            return 0;
        int time = get(lineIndex).startTime;
        for (int i = lineIndex+1; i < size(); i++)
        {
            if (get(i).startTime != time)
                return i-lineIndex;
        }
        return size()-lineIndex;
    }
}
