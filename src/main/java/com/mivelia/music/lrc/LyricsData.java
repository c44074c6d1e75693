/*
 * Parses lyrics text into LyricsLine entries ordered by start time. Input is first read as LRC,
 * where each line starting with '[' carries one or more [mm:ss] time tags; if that yields no
 * lines, every line is kept as plain text and given estimated times across the song. parse decodes
 * text with a key before parsing, while parseBytes detects the byte encoding and reads the data
 * twice when it falls back to plain text. The header [offset:] tag and a caller time adjustment
 * are kept apart from the line times and combined in getTotalDuration.
 */
package com.mivelia.music.lrc;

import android.util.Log;

import com.mivelia.music.lyricsio.LyricsCrypto;
import com.mivelia.music.util.MusicUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class LyricsData
{
    /**
     * For LRC input, kept sorted by time through insertLine; plain text keeps file order.
     */
    private LyricsLineList lines;
    private boolean plainText;
    /**
     * Value of the last [offset:] tag read, 0 if none.
     */
    private int tagOffset;
    /**
     * Starts as the caller's time adjustment on each parse and is changed by addDuration.
     */
    private int duration;
    private String source;
    
    public LyricsData() {
        this.lines = new LyricsLineList(this);
        this.plainText = false;
    }
    
    public boolean isPlainText() {
        return this.plainText;
    }
    
    public boolean hasLines() {
        return this.lines.size() > 0;
    }
    
    public void addDuration(final int deltaDuration) {
        this.duration += deltaDuration;
    }
    
    public int getDuration() {
        return this.duration;
    }
    
    public int getTotalDuration() {
        return this.tagOffset + this.duration;
    }
    
    public String getSource() {
        return this.source;
    }
    
    public LyricsLineList getLines() {
        return this.lines;
    }
    
    /**
     * The key both decodes the text and is remembered as the source.
     */
    public boolean parse(final String encodedLrc, final String key, final long songDuration, final int timeAdjustment) {
        this.source = key;
        final String decodedLrc = LyricsCrypto.decode(encodedLrc, key);
        return this.parseText(decodedLrc, songDuration, timeAdjustment);
    }
    
    /**
     * Always returns true; an input with no usable time tags still ends up as plain lines.
     */
    protected boolean parseText(final String lrc, final long songDuration, final int timeAdjustment) {
        this.tagOffset = 0;
        this.duration = timeAdjustment;
        this.parseLrcLines(new BufferedReader(new StringReader(lrc)));
        if (this.lines.isEmpty()) {
            this.parsePlainLines(new BufferedReader(new StringReader(lrc)), songDuration);
        }
        return true;
    }
    
    public boolean parseBytes(final String key, final byte[] data, final long songDuration, final int timeAdjustment) {
        this.tagOffset = 0;
        this.duration = timeAdjustment;
        this.source = key;
        final BufferedReader reader = this.createReader(data);
        if (reader == null) {
            Log.e("LyricsData", "Failed to convert to BufferedReader.");
            return false;
        }
        this.parseLrcLines(reader);
        if (this.lines.isEmpty()) {
            // The first reader is already consumed, so the fallback needs a fresh one over the
            // same bytes.
            final BufferedReader reader2 = this.createReader(data);
            if (reader2 == null) {
                Log.e("LyricsData", "Failed to convert to BufferedReader.");
                return false;
            }
            this.parsePlainLines(reader2, songDuration);
        }
        return true;
    }
    
    public void clear() {
        this.lines.clear();
        this.plainText = false;
        this.tagOffset = 0;
        this.duration = 0;
    }
    
    private void insertLine(final LyricsLine lyricsLine) {
        int i;
        // Scans past every line with an equal or earlier time, so lines with the same time keep
        // the order they were added; inserting time 2000 into 1000, 2000, 3000 lands at index 2.
        for (i = 0; i < this.lines.size() && lyricsLine.time >= this.lines.get(i).time; ++i) {}
        this.lines.add(i, lyricsLine);
    }
    
    /**
     * Reads one tag starting at charBegin, in the forms [mm:ss], [mm:ss.xx] or [mm:ss:xx] with an
     * optional third fraction digit, returning a line with time in ms and writing the index after
     * ']' to charAfter[0]. For "[01:02.34]Hi" the time is 340 + 62 * 1000 = 62340 and charAfter[0]
     * becomes 10. Returns null on any mismatch.
     */
    public LyricsLine parseTimeTag(final String line, final int charBegin, final int[] charAfter) {
        int pos = charBegin;
        // Seven characters is the shortest tag, "[mm:ss]".
        if (pos + 7 > line.length()) {
            return null;
        }
        if (line.charAt(pos) != '[') {
            return null;
        }
        ++pos;
        // A negative result from parseTwoDigits is treated as not two digits.
        final int minutes = MusicUtils.parseTwoDigits(line, pos);
        if (minutes < 0) {
            return null;
        }
        pos += 2;
        if (line.charAt(pos) != ':') {
            return null;
        }
        final LyricsLine tagLine = new LyricsLine(this);
        ++pos;
        final int seconds = MusicUtils.parseTwoDigits(line, pos);
        if (seconds < 0) {
            return null;
        }
        pos += 2;
        if (line.charAt(pos) == '.' || line.charAt(pos) == ':') {
            // Needs room for the separator plus two fraction digits.
            if (pos + 3 > line.length()) {
                return null;
            }
            ++pos;
            final int hundredths = MusicUtils.parseTwoDigits(line, pos);
            if (hundredths < 0) {
                return null;
            }
            int millis = hundredths * 10;
            pos += 2;
            // A third digit is taken only if a character follows it, since ']' must still come
            // after; "[01:02.345]" gives 62345.
            if (pos + 1 < line.length()) {
                final int digit = line.charAt(pos);
                if (digit >= '0' && digit <= '9') {
                    millis += digit - '0';
                    ++pos;
                }
            }
            if (pos >= line.length() || line.charAt(pos) != ']') {
                return null;
            }
            tagLine.time = millis + (minutes * 60 + seconds) * 1000;
            charAfter[0] = pos + 1;
            return tagLine;
        }
        else {
            if (line.charAt(pos) != ']') {
                return null;
            }
            tagLine.time = (minutes * 60 + seconds) * 1000;
            charAfter[0] = ++pos;
            return tagLine;
        }
    }
    
    private void parseLrcLines(final BufferedReader reader) {
        // Resets the list and plain flag so a reparse replaces earlier lines.
        this.lines.clear();
        this.plainText = false;
        final int[] charAfter = new int[1];
        try {
            String lineText;
            while ((lineText = reader.readLine()) != null) {
                if (lineText.length() == 0) {
                    continue;
                }
                if (lineText.charAt(0) != '[') {
                    continue;
                }
                final LyricsLineList lineList = new LyricsLineList(this);
                charAfter[0] = 0;
                LyricsLine line;
                // Consecutive tags are read until one fails, so "[00:10.00][00:40.00]Chorus" makes
                // two lines sharing the text "Chorus".
                while ((line = this.parseTimeTag(lineText, charAfter[0], charAfter)) != null) {
                    lineList.add(line);
                }
                if (lineList.size() > 0) {
                    final int textBegin = charAfter[0];
                    String text;
                    if (textBegin >= lineText.length()) {
                        text = "";
                    }
                    else {
                        text = lineText.substring(textBegin);
                    }
                    for (int i = 0; i < lineList.size(); ++i) {
                        lineList.get(i).text = text;
                        this.insertLine(lineList.get(i));
                    }
                }
                // Lines holding the artist, album or title tags are skipped for the offset; on
                // other lines an [offset:] tag sets tagOffset, with 0 when it is not a number.
                if (MusicUtils.getTagValue(lineText, "[ar:") == null && MusicUtils.getTagValue(lineText, "[al:") == null && MusicUtils.getTagValue(lineText, "[ti:") == null) {
                    final String strOffset = MusicUtils.getTagValue(lineText, "[offset:");
                    if (strOffset == null) {
                        continue;
                    }
                    this.tagOffset = MusicUtils.parseIntOrDefault(strOffset, 0);
                }
            }
        }
        catch (IOException e) {
            Log.e("LyricsData", "Got IOException error while reading lrc lyrics.");
            MusicUtils.printError(e);
        }
    }
    
    private BufferedReader createReader(final byte[] data) {
        final ByteArrayInputStream stream = new ByteArrayInputStream(data);
        BufferedReader reader = null;
        // The charset is guessed from the bytes; if Java does not support it, null is returned and
        // the parse fails.
        final String encoding = MusicUtils.detectEncoding(data);
        try {
            reader = new BufferedReader(new InputStreamReader(stream, encoding));
        }
        catch (UnsupportedEncodingException e) {
            Log.e("LyricsData", "Unsupported stream encoding: " + encoding);
            MusicUtils.printError(e);
        }
        return reader;
    }
    
    private void parsePlainLines(final BufferedReader reader, final long songDuration) {
        this.lines.clear();
        // Set even if reading then fails partway.
        this.plainText = true;
        try {
            String lineText;
            while ((lineText = reader.readLine()) != null) {
                // Lines starting with "ID:" or "id:" are dropped from the text.
                if (lineText.startsWith("ID:") || lineText.startsWith("id:")) {
                    continue;
                }
                final LyricsLine line = new LyricsLine(this);
                line.time = 0;
                line.text = lineText;
                this.lines.add(line);
            }
            this.distributeTimes(songDuration);
        }
        catch (IOException e) {
            Log.e("LyricsData", "Got IOException error while reading lrc lyrics.");
            MusicUtils.printError(e);
        }
    }
    
    // Spreads untimed lines over the song in proportion to their length
    private void distributeTimes(final long duration) {
        long songDuration;
        // An unknown song length falls back to 240000 ms.
        if (duration > 0L) {
            songDuration = duration;
        }
        else {
            songDuration = 240000L;
        }
        int charCount = 0;
        for (int i = 0; i < this.lines.size(); ++i) {
            charCount += this.lines.get(i).text.length();
        }
        // Leaves 15 s before the first line and 10 s after the last. For 200000 ms and 350
        // characters this gives 175000 / 350 = 500 ms per character, so a 20-character first line
        // at 15000 puts the next at 25000.
        long adjustableDuration = songDuration - 10000L - 15000L;
        // With no text, or a song shorter than 35 s, every line stays at time 0.
        if (charCount != 0 && adjustableDuration >= 10000L) {
            final float timePerChar = (float) adjustableDuration / charCount;
            float curTime = 15000.0f;
            for (int j = 0; j < this.lines.size(); ++j) {
                this.lines.get(j).time = (int)curTime;
                curTime += this.lines.get(j).text.length() * timePerChar;
            }
        }
    }
}
