package com.mivelia.music;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Plays a list of MediaStore audio ids, one after another. playAll hands the list over with the
 * "list" and "position" extras of startService.
 */
public class MediaPlaybackService extends Service {

	MediaPlayer player;
	long[] playList = new long[0];
	int playPos = -1;
	String path;
	String title;
	String artist;
	long albumId;
	long duration;
	private final IBinder binder = new PlaybackBinder(this);

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(new CompletionListener(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("list")) {
			playList = intent.getLongArrayExtra("list");
			openTrack(intent.getIntExtra("position", 0));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	/**
	 * Plays the song at index of the list. Past either end of the list the current song stays, so
	 * play and pause still find a song loaded.
	 */
	void openTrack(int index) {
		if (index < 0 || index >= playList.length) {
			return;
		}
		player.reset();
		playPos = index;
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_data", "title", "artist", "album_id", "duration"},
				"_id=?", new String[] {String.valueOf(playList[index])}, null);
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			path = cursor.getString(0);
			title = cursor.getString(1);
			artist = cursor.getString(2);
			albumId = cursor.getLong(3);
			duration = cursor.getLong(4);
			player.setDataSource(path);
			player.prepare();
			player.start();
		}
		catch (Exception e) {
			Log.e("MediaPlaybackService", "Cannot play " + path, e);
		}
		finally {
			cursor.close();
		}
	}

	long getPosition() {
		return (playPos < 0) ? 0 : player.getCurrentPosition();
	}

	void seek(long position) {
		player.seekTo((int) position);
	}

	void play() {
		player.start();
	}

	void pause() {
		player.pause();
	}
}
