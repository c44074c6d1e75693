/*
 * Runs one content query and hands its cursor to the folder page on the main thread, then closes
 * it. The query runs either on a new thread or on the caller's thread.
 */
package com.mivelia.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a MediaStore query, on a worker thread when asked, and hands the cursor to the folder page's
 * onCursorLoaded on the main thread.
 */
class MediaQueryTask extends Thread implements Handler.Callback
{
    final FolderFragment fragment;
    final ContentResolver resolver;
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread ran the
     * query.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] args;
    private String order;

    MediaQueryTask(final FolderFragment fragment, final ContentResolver resolver) {
        this.fragment = fragment;
        this.resolver = resolver;
    }

    /**
     * Even in the foreground case the cursor goes through the handler, so onCursorLoaded runs
     * later, not before startQuery returns. A Thread starts only once, so each background query
     * needs a new task.
     */
    void startQuery(Uri uri, String[] projection, String selection, String[] args, String order, boolean inBackground) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.args = args;
        this.order = order;
        if (inBackground) {
            start();
        }
        else {
            run();
        }
    }

    @Override
    public void run() {
        handler.obtainMessage(0, resolver.query(uri, projection, selection, args, order)).sendToTarget();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The cursor is closed once onCursorLoaded returns, so the page must read it within that
        // call.
        fragment.onCursorLoaded((Cursor) msg.obj);
        ((Cursor) msg.obj).close();
        return true;
    }
}
