/*
 * Receives the search-finished message (what == 1) from the fetch thread. It shows an alert when
 * the search failed or found nothing, and refreshes the result list adapter in either case.
 */
package com.mivelia.music.ui.lyrics;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.mivelia.zikiplayer.R;

//-------------------------------------------------------------------------------------------------
class LyricsHandler extends Handler
{
    final OpenLyricsActivity activity;

    LyricsHandler(OpenLyricsActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                try
                {
                    String errorMessage = null;
                    // An error text in msg.obj takes priority; otherwise an empty result list is
                    // reported with the no_lyrics_returned string, and a non-empty list shows no
                    // dialog.
                    if (msg.obj != null)
                        errorMessage = (String)msg.obj;
                    else if (activity.searchResults.size() == 0)
                        errorMessage = activity.getString(R.string.no_lyrics_returned);
                    if (errorMessage != null)
                    {
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(errorMessage).
                            setPositiveButton("OK", new OkClickListener(this)).create();
                        dialog.show();
                    }
                    // Runs after an error too, so the list reflects the new, possibly empty,
                    // searchResults.
                    activity.adapter.notifyDataSetChanged();
                } catch (WindowManager.BadTokenException e)
                {
                    // the activity's window is gone, nothing to show
                } catch (Exception e)
                {
                    // Any other failure is only logged, so it does not propagate out of
                    // handleMessage.
                    Log.e("OpenLyricsActivity", "Unexpected exception: " + e.toString());
                }
        }
    }
}
