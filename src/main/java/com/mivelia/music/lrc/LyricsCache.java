/*
 * Static front to the lyrics association table, mapping a song file path to its lyrics file and
 * timing offset. init must be called once with a context before the other methods do anything:
 * until then most methods return null, false or do nothing, though saveAssociation and getOffset
 * use the database with no null check. The marker "@@@" records that a song has no lyrics;
 * getLyricsFile and getOffset treat it as absent, while isUnassociated still counts it as an
 * association.
 */
package com.mivelia.music.lrc;

import android.content.Context;

public class LyricsCache
{
    /**
     * Created lazily by init and shared by all callers.
     */
    static LyricsCacheDatabase cacheDatabase;
    
    public static void init(final Context context) {
        if (LyricsCache.cacheDatabase == null) {
            (LyricsCache.cacheDatabase = new LyricsCacheDatabase()).open(context);
        }
    }
    
    public static boolean isUnassociated(final String songFile) {
        // True only when no row exists at all, so a song marked with "@@@" is not unassociated.
        return songFile != null && LyricsCache.cacheDatabase != null && LyricsCache.cacheDatabase.queryAssociation(songFile) == null;
    }
    
    // "@@@" is stored as the lyrics file of a song known to have no lyrics
    public static void markNoLyrics(final String songFile) {
        // A real lyrics file already stored is never overwritten by the marker.
        if (getLyricsFile(songFile) == null) {
            setLyricsFile(songFile, "@@@");
        }
    }
    
    public static String getLyricsFile(final String songFile) {
        if (songFile != null && LyricsCache.cacheDatabase != null) {
            final LyricsAssociation association = LyricsCache.cacheDatabase.queryAssociation(songFile);
            if (association != null && !association.lyricsFile.equals("@@@")) {
                return association.lyricsFile;
            }
        }
        return null;
    }
    
    public static void setLyricsFile(final String songFile, final String lyricsFile) {
        if (songFile != null && LyricsCache.cacheDatabase != null) {
            final LyricsAssociation association = LyricsCache.cacheDatabase.queryAssociation(songFile);
            // Rewriting an unchanged file is skipped, which keeps its offset; a changed file is
            // stored with offset 0.
            if (association == null || !association.lyricsFile.equals(lyricsFile)) {
                LyricsCache.cacheDatabase.insertAssociation(songFile, lyricsFile, 0);
            }
        }
    }
    
    public static void saveAssociation(final String songFile, final String lyricsFile, final int timeOffset) {
        // Unlike setLyricsFile, this writes unconditionally and keeps the given offset.
        LyricsCache.cacheDatabase.insertAssociation(songFile, lyricsFile, timeOffset);
    }
    
    public static int getOffset(final String songFile) {
        final LyricsAssociation association = LyricsCache.cacheDatabase.queryAssociation(songFile);
        if (association != null && !association.lyricsFile.equals("@@@")) {
            return association.offset;
        }
        return 0;
    }
}
