package com.mivelia.music.lyricsio;

import com.mivelia.music.lrc.LyricsUtils;

import java.io.File;

/**
 * Lyrics text and the local lyrics lookup. The lyrics handled here are plain LRC or text.
 */
public class LyricsCrypto
{
    /**
     * The text as it is: plain LRC and text need no decoding.
     */
    public static String decode(final String text, final String key) {
        return text;
    }
    
    /**
     * The song's path with ".lrc" for its extension; "/music/a.mp3" gives "/music/a.lrc".
     */
    public static String computeLyricsPath(final String songPath, final String title, final String artist) {
        if (songPath == null) {
            return null;
        }
        final int dot = songPath.lastIndexOf('.');
        final String base = (dot > songPath.lastIndexOf('/')) ? songPath.substring(0, dot) : songPath;
        return base + ".lrc";
    }
    
    /**
     * Looks in the song's folder and in the lyrics search folder for .lrc and .txt files whose
     * names contain the title, ignoring case, and answers in the lyrics server's XML with the path
     * as the url.
     */
    public static String fetchSearchResult(final String songPath, final String title, final String artist) {
        final StringBuilder xml = new StringBuilder("<results>");
        final String wanted = (title == null) ? "" : title.toLowerCase();
        final String searchDir = LyricsUtils.getLyricsSearchDir();
        final File[] dirs = { (songPath == null) ? null : new File(songPath).getParentFile(), (searchDir.length() == 0) ? null : new File(searchDir) };
        for (final File dir : dirs) {
            final File[] files = (dir == null) ? null : dir.listFiles();
            if (files == null) {
                continue;
            }
            for (final File file : files) {
                final String name = file.getName().toLowerCase();
                if ((name.endsWith(".lrc") || name.endsWith(".txt")) && name.contains(wanted)) {
                    xml.append("<item url=\"").append(escape(file.getPath())).append("\" name=\"").append(escape(file.getName())).append("\"/>");
                }
            }
        }
        return xml.append("</results>").toString();
    }
    
    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
