/*
 * Background worker that runs a lyrics search for the activity's song file, artist and title. It
 * then hands the outcome to the activity's handler and closes the progress dialog.
 */
package com.mivelia.music.ui.lyrics;

import android.app.ProgressDialog;
import android.os.Message;

import com.mivelia.music.lyrics.LyricsException;
import com.mivelia.music.lyrics.LyricsSearchResults;
import com.mivelia.music.lyrics.LyricsSearcher;

//-------------------------------------------------------------------------------------------------
class LyricsFetchThread extends Thread
{
    final OpenLyricsActivity activity;
    final ProgressDialog dialog;

    LyricsFetchThread(OpenLyricsActivity activity, ProgressDialog dialog)
    {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        String message = null;
        // Results are stored even if the search throws, so the list shows whatever was collected,
        // and the exception's description travels in msg.obj.
        LyricsSearchResults results = new LyricsSearchResults();
        try {
            LyricsSearcher.search(activity.songFileName, activity.artist, activity.title, false, results);
        } catch (LyricsException e)
        {
            message = e.describe(activity);
        }
        activity.searchResults = results;
        Message msg = activity.handler.obtainMessage(1);
        msg.obj = message;
        // Dropping any pending message 1 first keeps only this search's outcome queued.
        activity.handler.removeMessages(1);
        activity.handler.sendMessage(msg);
        dialog.dismiss();
    }
}
