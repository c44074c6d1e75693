/*
 * One wrapped lyric row on screen: its text and the time span during which it counts as current.
 */
package com.mivelia.music.ui.lyrics;

//-------------------------------------------------------------------------------------------------
class DisplayLine
{
    final LyricsView view;
    String text;
    int startTime, endTime;

    DisplayLine(LyricsView view)
    {
        super();
        this.view = view;
    }
}
