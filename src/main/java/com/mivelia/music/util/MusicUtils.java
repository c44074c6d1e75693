package com.mivelia.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class MusicUtils
{
    /**
     * The number written by the two digits at index, or -1 unless two digits stand there.
     */
    public static int parseTwoDigits(final String line, final int index) {
        if (index < 0 || index + 2 > line.length()) {
            return -1;
        }
        final char tens = line.charAt(index);
        final char units = line.charAt(index + 1);
        if (tens < '0' || tens > '9' || units < '0' || units > '9') {
            return -1;
        }
        return (tens - '0') * 10 + (units - '0');
    }
    
    /**
     * For a line that starts with tag, such as "[ar:", the text after the tag up to ']'; null for
     * any other line.
     */
    public static String getTagValue(final String line, final String tag) {
        if (!line.startsWith(tag)) {
            return null;
        }
        final int end = line.indexOf(']', tag.length());
        return (end < 0) ? null : line.substring(tag.length(), end);
    }
    
    public static int parseIntOrDefault(final String text, final int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public static void printError(final Throwable throwable) {
        Log.e("MusicUtils", throwable.toString(), throwable);
    }
    
    /**
     * A charset name for the bytes: from a byte order mark, else UTF-8 when the bytes are valid
     * UTF-8, else the single-byte windows-1252.
     */
    public static String detectEncoding(final byte[] data) {
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (data.length >= 2 && ((data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF || (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)) {
            // Java's UTF-16 reads the mark itself, in either byte order.
            return "UTF-16";
        }
        try {
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
            return "UTF-8";
        }
        catch (CharacterCodingException e) {
            return "windows-1252";
        }
    }
    
    /**
     * "Artist - Title", or the title alone when there is no artist; splitArtistTitle undoes it.
     */
    public static String joinArtistTitle(final String artist, final String title) {
        final String safeTitle = (title == null) ? "" : title;
        if (artist == null || artist.length() == 0) {
            return safeTitle;
        }
        return artist + " - " + safeTitle;
    }
    
    /**
     * {artist, title}, split at the first " - "; text without it is all title.
     */
    public static String[] splitArtistTitle(final String text) {
        final int split = text.indexOf(" - ");
        if (split < 0) {
            return new String[] { "", text.trim() };
        }
        return new String[] { text.substring(0, split).trim(), text.substring(split + 3).trim() };
    }
    
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    
    public static void showToast(final Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
