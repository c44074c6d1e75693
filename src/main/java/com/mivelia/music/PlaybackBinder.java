/*
 * Gives bound screens the service's playback calls within one process, reading the service's
 * fields or calling its methods directly.
 */
package com.mivelia.music;

import android.os.Binder;

/**
 * The service's binder; every call goes straight to the service.
 */
class PlaybackBinder extends Binder implements PlaybackService {
	final MediaPlaybackService service;

	PlaybackBinder(MediaPlaybackService service) {
		this.service = service;
	}

	public long getPosition() { return service.getPosition(); }
	/**
	 * Read by openTrack from MediaStore; it keeps its old value when a later lookup finds no row.
	 */
	public long getDuration() { return service.duration; }
	public void seek(long position) { service.seek(position); }
	public boolean isPlaying() { return service.player.isPlaying(); }
	public void play() { service.play(); }
	public void pause() { service.pause(); }
	/**
	 * Past the last song openTrack returns at once, so next there changes nothing.
	 */
	public void next() { service.openTrack(service.playPos + 1); }
	public void prev() { service.openTrack(service.playPos - 1); }
	public String getPath() { return service.path; }
	public String getTrackName() { return service.title; }
	public String getArtistName() { return service.artist; }
	public long getAlbumId() { return service.albumId; }
}
