package com.mivelia.music;

import android.os.RemoteException;
import android.util.Log;
import android.widget.SeekBar;

/**
 * While the seek bar is dragged the lyrics follow the thumb; on release the service seeks there.
 * The bar runs from 0 to 1000 over the song.
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final MediaPlaybackActivity activity;

	SeekBarChangeListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.lyricsView.setInSeek(true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			try {
				// The lyrics view's updater redraws at this time while the seek lasts.
				activity.lyricsView.setSeekTime((int) (progress * activity.getSongDuration() / 1000));
			}
			catch (RemoteException e) {
				Log.e("MediaPlaybackActivity", "Seek failed", e);
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			activity.service.seek(seekBar.getProgress() * activity.getSongDuration() / 1000);
		}
		catch (RemoteException e) {
			Log.e("MediaPlaybackActivity", "Seek failed", e);
		}
		activity.lyricsView.setInSeek(false);
		activity.queueNextRefresh(1);
	}
}
