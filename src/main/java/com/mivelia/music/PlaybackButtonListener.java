package com.mivelia.music;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.mivelia.zikiplayer.R;

/**
 * The previous, play-pause and next buttons.
 */
class PlaybackButtonListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	PlaybackButtonListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.prev) {
				activity.service.prev();
			}
			else if (view.getId() == R.id.next) {
				activity.service.next();
			}
			else if (activity.service.isPlaying()) {
				activity.service.pause();
			}
			else {
				activity.service.play();
			}
		}
		catch (RemoteException e) {
			Log.e("MediaPlaybackActivity", "Playback control failed", e);
		}
		// Shows the new song or state at once instead of at the next second.
		activity.queueNextRefresh(1);
	}
}
