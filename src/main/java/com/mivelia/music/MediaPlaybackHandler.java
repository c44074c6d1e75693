/*
 * Runs messages posted to the playback screen on the handler's thread, dispatching on the message
 * code to update the activity. It refreshes the screen, shows a blocking error dialog, swaps in
 * new album art, stores and displays downloaded lyrics, or shows a toast. Every branch reads or
 * writes fields of the one activity passed in at construction, so messages must carry the payload
 * type their code expects in obj. Exceptions from any branch are caught here so that one failed
 * message does not stop later ones.
 */
package com.mivelia.music;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.mivelia.common.FileNames;
import com.mivelia.music.lrc.LyricsCache;
import com.mivelia.music.lyrics.LyricsFileStore;
import com.mivelia.music.util.MusicUtils;
import com.mivelia.zikiplayer.R;

class MediaPlaybackHandler extends Handler {
    final MediaPlaybackActivity activity;

    MediaPlaybackHandler(final MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        try {
            // Codes with no case here are ignored silently.
            switch (msg.what) {
            case 1:
                // The value returned by refreshNow is handed straight to queueNextRefresh.
                long next = this.activity.refreshNow();
                this.activity.queueNextRefresh(next);
                break;
            case 2:
                // The dialog cannot be cancelled, so its only button, which finishes the activity,
                // is the only way out of it.
                new AlertDialog.Builder( this.activity ).setTitle(R.string.service_start_error_title).setMessage(R.string.service_start_error_msg).setPositiveButton(R.string.service_start_error_button, new FinishOnClickListener(this)).setCancelable(false).show();
                break;
            case 4:
                this.activity.albumArt = (Bitmap) msg.obj;
                // The scaled and background copies were made from the old bitmap, so they are
                // cleared before onAlbumArtChanged runs.
                this.activity.scaledAlbumArt = null;
                this.activity.backgroundAlbumArt = null;
                this.activity.onAlbumArtChanged();
                this.activity.albumArtView.setImageBitmap(this.activity.albumArt);
                this.activity.albumArtView.getDrawable().setDither(true);
                break;
            case 5:
                // Lyrics are saved and associated with the song even when that song is no longer
                // playing; they are parsed only if it still is.
                LyricsDownloadResult result = (LyricsDownloadResult) msg.obj;
                if (result.success) {
                    // If saving throws, this default stays in place and is what gets recorded as
                    // the song's lyrics file and passed to parse as its decode key.
                    String lyricsFile = "";
                    try {
                        lyricsFile = LyricsFileStore.save(result.songPath, FileNames.getFileName(result.lyricsUrl), result.lyricsText);
                    }
                    catch (Exception e) {
                        Log.e("MediaPlaybackActivity", "Failed to save lyrics", e);
                    }
                    LyricsCache.setLyricsFile(result.songPath, lyricsFile);
                    if (this.activity.currentSongPath.equals(result.songPath)) {
                        // The saved file name doubles as the decode key, and a time adjustment of
                        // 0 is used for freshly downloaded lyrics.
                        this.activity.lyricsData.parse(result.lyricsText, lyricsFile, this.activity.getSongDuration(), 0);
                        this.activity.refreshLyrics();
                    }
                }
                else {
                    MusicUtils.showToast(activity, result.errorMessage);
                }
                break;
            case 6:
                String text = (String) msg.obj;
                MusicUtils.showToast(activity, text);
                break;
            }
        }
        catch (WindowManager.BadTokenException ex) {}
        catch (Exception e) {
            Log.e("MediaPlaybackActivity", "Unexpected exception: " + e.toString());
        }
    }
}
