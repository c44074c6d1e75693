package com.mivelia.music.lyrics;

/**
 * One search result: where the lyrics are (a URL or a local path; "" for none) and the name they
 * are saved and listed under.
 */
public class LyricsItem
{
    public String url;
    public String saveFileName;
}
