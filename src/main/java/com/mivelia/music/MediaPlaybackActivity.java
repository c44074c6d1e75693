package com.mivelia.music;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivelia.music.lrc.LyricsCache;
import com.mivelia.music.lrc.LyricsData;
import com.mivelia.music.lrc.LyricsUtils;
import com.mivelia.music.ui.lyrics.LyricsView;
import com.mivelia.music.ui.lyrics.OpenLyricsActivity;
import com.mivelia.music.ui.lyrics.PreferenceZPActivity;
import com.mivelia.zikiplayer.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The now-playing screen: the song's title, artist and art, its lyrics in time with the song, a
 * seek bar and the playback buttons.
 */
public class MediaPlaybackActivity extends Activity {

	final Handler handler = new MediaPlaybackHandler(this);
	PlaybackService service;
	private ServiceBinding binding;
	LyricsView lyricsView;
	ImageView albumArtView;
	private TextView titleView;
	private TextView artistView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private Button playPauseButton;
	Bitmap albumArt;
	/**
	 * The art scaled to cover the lyrics view, and that copy darkened, which the view shows behind
	 * the lyrics.
	 */
	Bitmap scaledAlbumArt;
	Bitmap backgroundAlbumArt;
	/**
	 * The song whose title and lyrics are shown; the refresh loop loads them again when the
	 * service's path differs.
	 */
	String currentSongPath;
	final LyricsData lyricsData = new LyricsData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_playback);
		lyricsView = (LyricsView) findViewById(R.id.lyrics);
		albumArtView = (ImageView) findViewById(R.id.album_art);
		titleView = (TextView) findViewById(R.id.title);
		artistView = (TextView) findViewById(R.id.artist);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		playPauseButton = (Button) findViewById(R.id.play_pause);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		PlaybackButtonListener buttonListener = new PlaybackButtonListener(this);
		findViewById(R.id.prev).setOnClickListener(buttonListener);
		playPauseButton.setOnClickListener(buttonListener);
		findViewById(R.id.next).setOnClickListener(buttonListener);
		// The view reads lyricsData from its first update on, so it gets the (empty) data at once.
		lyricsView.setLyricsData(lyricsData);
		binding = PlayerUtils.bindToService(this, new PlaybackServiceConnection(this));
		if (binding == null) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("screen_on", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		lyricsView.setFontHeight(Integer.valueOf(prefs.getString("lyrics_font_size", "20")));
		String align = prefs.getString("lyrics_horz_align", "center");
		for (int i = 0; i < PreferenceZPActivity.ALIGN_VALUES.length; i++) {
			if (PreferenceZPActivity.ALIGN_VALUES[i].equals(align)) {
				lyricsView.setLyricsAlignMode(PreferenceZPActivity.ALIGN_MODES[i]);
			}
		}
		lyricsView.updateColor(prefs, "high_color");
		lyricsView.updateColor(prefs, "low_color");
		lyricsView.updateColor(prefs, "bg_color");
		lyricsView.init();
		// On the first start the service connects later and attaches the view itself.
		if (service != null) {
			lyricsView.attachPlaybackService(service);
			queueNextRefresh(1);
		}
	}

	@Override
	protected void onPause() {
		handler.removeMessages(1);
		lyricsView.detach();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PlayerUtils.unbindFromService(binding);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.media_playback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search_lyrics:
			Intent intent = new Intent(this, OpenLyricsActivity.class);
			intent.putExtra("Artist", artistView.getText().toString());
			intent.putExtra("Title", titleView.getText().toString());
			intent.putExtra("SongFileName", currentSongPath);
			startActivityForResult(intent, 1);
			return true;
		case R.id.menu_lyrics_earlier:
			shiftLyrics(500);
			return true;
		case R.id.menu_lyrics_later:
			shiftLyrics(-500);
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferenceZPActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The view shows the line at the song's position plus the lyrics' duration, so a larger
	 * duration brings the lines sooner. The shift is kept for the song.
	 */
	private void shiftLyrics(int delta) {
		// Without lines the source may still name the previous song's lyrics.
		if (lyricsData.hasLines()) {
			lyricsData.addDuration(delta);
			LyricsCache.saveAssociation(currentSongPath, lyricsData.getSource(), lyricsData.getDuration());
			lyricsView.invalidate();
		}
	}

	/**
	 * The choice made on OpenLyricsActivity: an empty URL for no suitable lyrics, a local path, or
	 * an http URL to download.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		String url = data.getStringExtra("LyrURL");
		String songFile = data.getStringExtra("SongFileName");
		if (url.length() == 0) {
			LyricsCache.markNoLyrics(songFile);
			lyricsData.clear();
			refreshLyrics();
		}
		else if (url.startsWith("http")) {
			new LyricsDownloadThread(this, songFile, null, null, url).start();
		}
		else {
			LyricsCache.setLyricsFile(songFile, url);
			// The refresh loop then loads the song anew, once the service is there.
			currentSongPath = null;
		}
	}

	/**
	 * Shows the position, and a new song when the service moved on. Returns the delay to the next
	 * whole second of the song.
	 */
	long refreshNow() throws RemoteException {
		String path = service.getPath();
		if (path != null && !path.equals(currentSongPath)) {
			currentSongPath = path;
			titleView.setText(service.getTrackName());
			artistView.setText(service.getArtistName());
			new AlbumArtThread(this, service.getAlbumId()).start();
			loadLyrics();
		}
		long position = service.getPosition();
		long duration = service.getDuration();
		currentTimeView.setText(formatTime(position));
		totalTimeView.setText(formatTime(duration));
		// A pressed bar is being dragged; its thumb stays where the finger is.
		if (duration > 0 && !seekBar.isPressed()) {
			seekBar.setProgress((int) (position * 1000 / duration));
		}
		playPauseButton.setText(service.isPlaying() ? R.string.pause : R.string.play);
		return 1000 - position % 1000;
	}

	private static String formatTime(long ms) {
		return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
	}

	void queueNextRefresh(long delay) {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, delay);
	}

	/**
	 * Loads the lyrics file of the current song with its stored offset; a song never associated
	 * with lyrics has them searched and downloaded in the background.
	 */
	private void loadLyrics() throws RemoteException {
		String title = titleView.getText().toString();
		String artist = artistView.getText().toString();
		File file = new File(LyricsUtils.getLyricsPath(currentSongPath, title, artist));
		lyricsData.clear();
		if (file.exists()) {
			try {
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(data);
				in.close();
				lyricsData.parseBytes(file.getPath(), data, getSongDuration(), LyricsCache.getOffset(currentSongPath));
			}
			catch (IOException e) {
				Log.e("MediaPlaybackActivity", "Cannot read " + file, e);
			}
		}
		else if (LyricsCache.isUnassociated(currentSongPath)) {
			new LyricsDownloadThread(this, currentSongPath, artist, title, null).start();
		}
		refreshLyrics();
	}

	void onAlbumArtChanged() {
		int width = lyricsView.getWidth();
		int height = lyricsView.getHeight();
		int size = Math.max(width, height);
		scaledAlbumArt = Bitmap.createScaledBitmap(albumArt, size, size, true);
		backgroundAlbumArt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundAlbumArt);
		canvas.drawBitmap(scaledAlbumArt, (width - size) / 2, (height - size) / 2, null);
		canvas.drawColor(0xC0000000);
		lyricsView.setBackground(new BitmapDrawable(getResources(), backgroundAlbumArt));
	}

	long getSongDuration() throws RemoteException {
		return service.getDuration();
	}

	void refreshLyrics() {
		lyricsView.setLyricsData(lyricsData);
		lyricsView.init();
	}
}
