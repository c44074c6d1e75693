/*
 * Gives the lyrics code named entry points that each pass their arguments, in the same order, to
 * one native method of NativeLib and hand back its result unchanged; only readSetting adds logic
 * on the Java side.
 */
package com.mivelia.music.nativelib;

import android.content.Context;

public class LyricsCrypto {

	public static void saveLyric(Context context, String lyricsUrl, String saveFileName, String sessionID, String artistTitle) {
		NativeLib.b(context, lyricsUrl, saveFileName, sessionID, artistTitle);
	}

	public static byte[] loadBytes(String filePath, String sessionId, boolean songFile) {
		return NativeLib.c(filePath, sessionId, songFile);
	}

	public static String decodeLyrics(byte[] content, String encoding, String sessionId, String filename) {
		return NativeLib.d(content, encoding, sessionId, filename);
	}

	public static String searchLyrics(String sessionID, String lyricsFolder, String title) {
		return NativeLib.e(sessionID, lyricsFolder, title);
	}

	public static String lookupLyrics(String keys, String sessionID, String json) {
		return NativeLib.f(keys, sessionID, json);
	}

	public static void writeSetting(String shortName, String key) {
		NativeLib.g(shortName, key);
	}

	/**
	 * A null shortName or key returns an empty string without reaching native code, so callers get
	 * "" instead of whatever the native side would make of null.
	 */
	public static String readSetting(String shortName, String key) {
		if (shortName == null || key == null)
			return "";
		return NativeLib.h(shortName, key);
	}

	public static void removeLyrics(String filename) {
		NativeLib.i(filename);
	}

}
