/*
 * Fade styles for the rows around the current one, read by LyricsView and LyricsUpdater.
 */
package com.mivelia.music.ui.lyrics;

enum FadeMode {
	FM_FADE_IN,
	FM_FADE_BG,
	FM_NO_FADE
}
