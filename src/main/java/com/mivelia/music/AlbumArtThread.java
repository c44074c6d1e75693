package com.mivelia.music;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.mivelia.zikiplayer.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the art of an album off the main thread and posts it with message 4; a song with no art
 * gets the placeholder.
 */
class AlbumArtThread extends Thread {
	final MediaPlaybackActivity activity;
	final long albumId;

	AlbumArtThread(MediaPlaybackActivity activity, long albumId) {
		this.activity = activity;
		this.albumId = albumId;
	}

	@Override
	public void run() {
		Bitmap art = null;
		try {
			InputStream in = activity.getContentResolver().openInputStream(
					ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId));
			art = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException e) {
			Log.i("MediaPlaybackActivity", "No album art: " + e);
		}
		if (art == null) {
			art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.album_placeholder);
		}
		activity.handler.obtainMessage(4, art).sendToTarget();
	}
}
