/*
 * Writes lyrics text as UTF-8 into the folder that DownloadSavePos selects, making the folder when
 * needed, and returns the file's path.
 */
package com.mivelia.music.lyrics;

import android.os.Environment;

import com.mivelia.common.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves downloaded lyrics where the settings say: "1" beside the song, "2" in the download folder
 * under external storage.
 */
public class LyricsFileStore
{
    public static String save(final String songPath, final String fileName, final String text) throws IOException {
        File dir;
        // Any value but "1", including the default "2", selects the LyrDownloadDir folder under
        // external storage.
        if (Preferences.getPreferences().getString("DownloadSavePos", "2").equals("1")) {
            dir = new File(songPath).getParentFile();
        }
        else {
            dir = new File(Environment.getExternalStorageDirectory(), Preferences.getPreferences().getString("LyrDownloadDir", "Lyrics"));
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        final File file = new File(dir, fileName);
        // A file of the same name is overwritten, since FileOutputStream truncates it.
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        }
        finally {
            out.close();
        }
        return file.getPath();
    }
}
