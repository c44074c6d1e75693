package com.mivelia.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound service to the now-playing screen, which then shows and follows it.
 */
class PlaybackServiceConnection implements ServiceConnection {
	final MediaPlaybackActivity activity;

	PlaybackServiceConnection(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.service = (PlaybackService) binder;
		activity.lyricsView.attachPlaybackService(activity.service);
		activity.queueNextRefresh(1);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The refresh loop stops at its next call on the missing service.
		activity.service = null;
		activity.lyricsView.detach();
	}
}
