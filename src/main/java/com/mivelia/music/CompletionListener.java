package com.mivelia.music;

import android.media.MediaPlayer;

/**
 * Moves the service on to the next song when one ends.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
	final MediaPlaybackService service;

	CompletionListener(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		service.openTrack(service.playPos + 1);
	}
}
