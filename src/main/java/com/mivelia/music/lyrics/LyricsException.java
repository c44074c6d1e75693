package com.mivelia.music.lyrics;

import android.content.Context;

/**
 * A failed lyrics search or download; messageId names the string resource that tells its cause.
 */
public class LyricsException extends Exception
{
    final int messageId;
    
    public LyricsException(final int messageId, final Throwable cause) {
        super(cause);
        this.messageId = messageId;
    }
    
    public String describe(final Context context) {
        return context.getString(this.messageId);
    }
}
