/*
 * Dialog button listener that finishes the activity held by its MediaPlaybackHandler, so
 * confirming the service-start error dialog closes the playback screen.
 */
package com.mivelia.music;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final MediaPlaybackHandler handler;
    
    FinishOnClickListener(final MediaPlaybackHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.handler.activity.finish();
    }
}
