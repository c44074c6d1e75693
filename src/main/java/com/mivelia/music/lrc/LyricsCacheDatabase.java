/*
 * Reads and writes rows of the lyrics_association table through LyricsDatabaseHelper, one row per
 * song file. open must run before any other call, since each method uses the helper it creates.
 * The methods are synchronized on this object, so a delete-then-insert replacement cannot
 * interleave with a query from another thread.
 */
package com.mivelia.music.lrc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public class LyricsCacheDatabase
{
    private LyricsDatabaseHelper helper;
    
    public void open(final Context context) {
        this.helper = new LyricsDatabaseHelper(context);
    }
    
    public synchronized void insertAssociation(final String songFile, final String lyricsFile, final int timeOffset) {
        // song_file is the primary key, so the old row is removed first to let the insert act as a
        // replace.
        deleteAssociation(songFile);
        final ContentValues values = new ContentValues();
        values.put("song_file", songFile);
        values.put("lyrics_file", lyricsFile);
        values.put("offset", timeOffset);
        // lyrics_file is the null-column hack that SQLite needs if the values were ever empty.
        this.helper.getWritableDatabase().insert("lyrics_association", "lyrics_file", values);
    }
    
    public synchronized void deleteAssociation(final String songFile) {
        final String where = "song_file=?";
        final String[] whereArgs = { songFile };
        this.helper.getWritableDatabase().delete("lyrics_association", where, whereArgs);
    }
    
    public synchronized LyricsAssociation queryAssociation(final String songFile) {
        if (songFile == null) {
            return null;
        }
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("lyrics_association");
        final String[] selectionArgs = { songFile };
        // A null projection returns all columns in table order: song_file, lyrics_file, offset.
        final Cursor cursor = queryBuilder.query(this.helper.getReadableDatabase(), null, "song_file=?", selectionArgs, null, null, null);
        LyricsAssociation association;
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty result leaves the cursor after the last row, giving null.
            if (!cursor.isAfterLast()) {
                association = new LyricsAssociation();
                // Indexes 1 and 2 depend on that column order from the table definition.
                association.lyricsFile = cursor.getString(1);
                association.offset = cursor.getInt(2);
            }
            else {
                association = null;
            }
        }
        else {
            association = null;
        }
        cursor.close();
        return association;
    }
}
