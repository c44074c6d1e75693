/*
 * Declares the native entry points that LyricsCrypto wraps, plus decodeString, a plain Java helper
 * that turns a byte array into text through a named charset and reports failure as a returned
 * message string instead of an exception, so callers cannot tell an error from decoded text by
 * type.
 */
package com.mivelia.music.nativelib;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;

public class NativeLib {

	/**
	 * Native methods throw UnsatisfiedLinkError when called unless a library exporting them has
	 * been loaded into the process.
	 */
	public static native void b(Context context, String lyricsUrl, String saveFileName, String sessionID, String artistTitle);
	public static native byte[] c(String filePath, String sessionId, boolean songFile);
	public static native String d(byte[] content, String encoding, String sessionId, String filename);
	public static native String e(String sessionID, String lyricsFolder, String title);
	public static native String f(String keys, String sessionID, String json);
	public static native void g(String shortname, String key);
	public static native String h(String shortName, String key);
	public static native void i(String filename);

    public static String decodeString(byte[] content, String encoding){
		CharsetDecoder utf8Decoder;
		try {
			utf8Decoder = Charset.forName(encoding).newDecoder();
		} catch(UnsupportedCharsetException e){
			try {
				// fall back to the full ISO8859 character set
				utf8Decoder = Charset.forName("ISO8859_15_FDIS").newDecoder();
			} catch(UnsupportedCharsetException e1){
				return "Unsupported character set encoding(ISO8859_15_FDIS): " + encoding;
			}
		}
		ByteBuffer buf = ByteBuffer.wrap(content);
		try{
			// With REPLACE set for both cases, bad or unmappable bytes become the decoder's
			// replacement text instead of an exception; for UTF-8, the bytes 0x41 0xFF decode to
			// "A" followed by U+FFFD.
			utf8Decoder.onMalformedInput(CodingErrorAction.REPLACE);
			utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
			return utf8Decoder.decode(buf).toString();
		} catch(CharacterCodingException e2){
			return "Failed to decode data with Encoding " + encoding;
		}	
	}

}
