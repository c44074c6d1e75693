package com.mivelia.music;

/**
 * What a lyrics download worker hands to MediaPlaybackHandler with message 5.
 */
class LyricsDownloadResult {
	boolean success;
	String songPath;
	String lyricsUrl;
	String lyricsText;
	String errorMessage;
}
