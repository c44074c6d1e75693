/*
 * Opens the lyrics association SQLite database with its single table, rebuilding the table from
 * scratch on any version upgrade.
 */
package com.mivelia.music.lrc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class LyricsDatabaseHelper extends SQLiteOpenHelper
{
    LyricsDatabaseHelper(final Context context) {
        // Raising the version number triggers onUpgrade on existing installs.
        super(context, "minilyrics.db", null, 3);
    }
    
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lyrics_association (song_file TEXT PRIMARY KEY,lyrics_file TEXT,offset INTEGER);");
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w("MiniLyrics", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // All stored associations and offsets are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS lyrics_association");
        this.onCreate(db);
    }
}
