package com.mivelia.music;

import com.mivelia.music.lrc.LyricsCache;
import com.mivelia.music.lyrics.LyricsException;
import com.mivelia.music.lyrics.LyricsSearchResults;
import com.mivelia.music.lyrics.LyricsSearcher;
import com.mivelia.zikiplayer.R;

/**
 * Downloads lyrics for a song and posts them with message 5. Without a lyrics URL it first asks the
 * lyrics server and takes the first hit; no hit marks the song as having no lyrics.
 */
class LyricsDownloadThread extends Thread {
	final MediaPlaybackActivity activity;
	final String songPath;
	final String artist;
	final String title;
	String lyricsUrl;

	LyricsDownloadThread(MediaPlaybackActivity activity, String songPath, String artist, String title, String lyricsUrl) {
		this.activity = activity;
		this.songPath = songPath;
		this.artist = artist;
		this.title = title;
		this.lyricsUrl = lyricsUrl;
	}

	@Override
	public void run() {
		if (lyricsUrl == null) {
			LyricsSearchResults results = new LyricsSearchResults();
			try {
				LyricsSearcher.search(songPath, artist, title, false, results);
			}
			catch (LyricsException e) {
				activity.handler.obtainMessage(6, e.describe(activity)).sendToTarget();
				return;
			}
			if (results.isEmpty()) {
				LyricsCache.markNoLyrics(songPath);
				activity.handler.obtainMessage(6, activity.getString(R.string.no_lyrics_returned)).sendToTarget();
				return;
			}
			lyricsUrl = results.get(0).url;
		}
		LyricsDownloadResult result = new LyricsDownloadResult();
		result.songPath = songPath;
		result.lyricsUrl = lyricsUrl;
		try {
			result.lyricsText = LyricsSearcher.download(lyricsUrl);
			result.success = true;
		}
		catch (LyricsException e) {
			result.errorMessage = e.describe(activity);
		}
		activity.handler.obtainMessage(5, result).sendToTarget();
	}
}
