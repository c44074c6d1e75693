/*
 * Click listener for the OK button of the search error dialog; it does nothing, so the button only
 * dismisses the dialog.
 */
package com.mivelia.music.ui.lyrics;

import android.content.DialogInterface;

//-------------------------------------------------------------------------------------------------
class OkClickListener implements DialogInterface.OnClickListener
{
    final LyricsHandler owner;

    OkClickListener(LyricsHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
