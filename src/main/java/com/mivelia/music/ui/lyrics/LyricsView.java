/*
 * Scrolling view that draws time-synced or plain-text lyrics for the current playback position.
 * rebuildLines wraps each lyric into DisplayLine rows that fit the width and share their source's
 * time span. onDraw finds the current row with findLineIndex, paints its group in the highlight
 * color and fades its neighbours with getLineAlpha. A LyricsUpdater posted on the view's handler
 * polls the play position, scrolls via getScrollOffset and invalidates, reading the currentLine,
 * prevAlpha and nextAlpha left by the last draw. Pinch gestures resize the font through
 * FontScaleListener, and rows are rewrapped when the finger lifts.
 */
package com.mivelia.music.ui.lyrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.mivelia.music.PlaybackService;
import com.mivelia.music.lrc.LyricsData;
import com.mivelia.music.lrc.LyricsLine;
import com.mivelia.music.lrc.LyricsLineList;
import com.mivelia.tools.SmoothScrollView;
import com.mivelia.zikiplayer.R;

//-------------------------------------------------------------------------------------------------
public class LyricsView extends SmoothScrollView
{
    /**
     * Shared text paint; rebuildLines measures wrap widths with it, so its size must track
     * fontHeight, as setFontHeight keeps it.
     */
    private Paint paint;
    /**
     * Drawable width inside the horizontal padding, set in onSizeChanged; wrapping is skipped
     * while it is under 50.
     */
    private int textWidth;
    /**
     * Drawable height inside the vertical padding; onDraw places the current row at half of it.
     */
    private int textHeight;
    private int highColor;
    private int lowColor;
    private int bgColor;
    DisplayLineList lines = new DisplayLineList(this);
    LyricsData lyricsData = null;
    private boolean inSeek = false;
    /**
     * Row pitch in pixels: the font height plus a gap, recomputed by setFontHeight.
     */
    private int lineHeight = (int)(27 * Resources.getSystem().getDisplayMetrics().density);
    int fontHeight = (int)(25 * Resources.getSystem().getDisplayMetrics().density);
    FadeMode fadeMode = FadeMode.FM_FADE_IN;
    private Align alignMode = Align.CENTER;
    private int paddingX = (int)(10 * Resources.getSystem().getDisplayMetrics().density);
    private int paddingY = (int)(10 * Resources.getSystem().getDisplayMetrics().density);
    /**
     * Fade alpha of the rows just above and just below the current group at the last draw;
     * LyricsUpdater compares fresh values with these to decide on a redraw.
     */
    int prevAlpha;
    int nextAlpha;
    /**
     * Row index found by the last onDraw, or -1 when nothing was drawn; findLineIndex starts its
     * search near it and getScrollOffset measures from it.
     */
    int currentLine = -1;
    /**
     * Play position for the next draw, with -1 meaning none pending.
     */
    int seekTime = -1;
    private Handler handler = new Handler();
    PlaybackService playbackService = null;
    /**
     * A single instance, so removeCallbacks cancels the exact runnable that was posted.
     */
    private Runnable updater = new LyricsUpdater(this);
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new FontScaleListener(this));
    private int activePointerId = -1;
    /**
     * Font height at touch-down, compared at lift or cancel to detect a pinch resize.
     */
    private int savedFontHeight;

    /**
     * Returns the first row whose endTime is after t; e.g. end times 2000, 5000, 9000 and t = 6000
     * give 2. If every row has ended the last row is returned, and -1 when there are no rows.
     */
    public int findLineIndex(int t)
    {
        // Starting one row back from the previous answer keeps the scan short during steady
        // playback; a stale index beyond the list restarts at 0.
        int index = currentLine-1;
        if (index >= lines.size())
            index = 0;
        while (index > 0)
        {
            // Walking backwards stops at the first row that starts before t, which covers
            // backward seeks.
            if (lines.get(index).startTime < t)
            {
                break;
            }
            index--;
        }
        // A currentLine of -1 yields -2 here, so it is clamped before the forward scan.
        if (index < 0)
            index = 0;
        while (index < lines.size())
        {
            if (lines.get(index).endTime > t)
                return index;
            else
                index++;
        }
        return (lines.size() > 0)? lines.size()-1: -1;
    }

    public void setInSeek(boolean inSeek)
    {
        this.inSeek = inSeek;
    }

    public void setSeekTime(int t)
    {
        // The lyrics' total duration is added, the same shift getPlayPos applies to the service
        // position, so seek and playback times compare directly with row times.
        seekTime = lyricsData.getTotalDuration() + t;
    }

    private void rebuildLines()
    {
        // Needs lyrics and a measured width; textWidth stays 0 until onSizeChanged, so an earlier
        // call does nothing.
        if (lyricsData == null || textWidth < 50)
            return;
        final DisplayLineList newLines = new DisplayLineList(this);
        final LyricsLineList lyricsLines = lyricsData.getLines();
        for (int i = 0; i < lyricsLines.size(); i++)
        {
            final LyricsLine line = lyricsLines.get(i);
            int endTime;
            // A row lasts until the next lyric starts; the last lyric gets 10000 time units.
            if (i+1 < lyricsLines.size())
                endTime = lyricsLines.get(i+1).time;
            else
                endTime = line.time + 10000;
            float[] widths = new float[line.text.length()];
            paint.getTextWidths(line.text, widths);
            float totalWidth = 0;
            for (int j = 0; j < line.text.length(); j++)
                totalWidth += widths[j];
            // Rows that fit, and empty lyrics, are added as a single row unchanged.
            if (totalWidth < textWidth || line.text.length() == 0)
            {
                DisplayLine dLine = new DisplayLine(this);
                dLine.text = line.text;
                dLine.startTime = line.time;
                dLine.endTime = endTime;
                newLines.add(dLine);
            } else {
                // wrap the line, preferring to break after the last non-word character
                StringBuilder lineBuilder = new StringBuilder();
                // savedWordLen is the builder length just after the last non-word character, the
                // preferred break point; 0 means none was seen on this row.
                int savedWordLen = 0;
                float lineWidth = 0;
                for (int j = 0; j < line.text.length(); j++)
                {
                    // Breaks before the character that would reach the width, but never on an
                    // empty builder, so a character wider than the line still gets its own row.
                    if (lineWidth + widths[j] >= textWidth && lineBuilder.length() > 0)
                    {
                        // Moves j back to re-read the trailing partial word on the next row; e.g.
                        // builder "hello wor" (9) with savedWordLen 6 moves j back 3, so "hello "
                        // is emitted and this iteration appends 'w'.
                        if (savedWordLen != 0 && savedWordLen < lineBuilder.length())
                        {
                            j -= lineBuilder.length() - savedWordLen;
                            lineBuilder.delete(savedWordLen, lineBuilder.length());
                        }
                        DisplayLine dLine = new DisplayLine(this);
                        dLine.text = lineBuilder.toString();
                        // Every piece of a wrapped lyric gets the same start and end time, which
                        // countLinesSameTime relies on to highlight the pieces together.
                        dLine.startTime = line.time;
                        dLine.endTime = endTime;
                        newLines.add(dLine);
                        lineBuilder.delete(0, lineBuilder.length());
                        savedWordLen = 0;
                        lineWidth = 0;
                    }
                    lineWidth += widths[j];
                    char c = line.text.charAt(j);
                    lineBuilder.append(c);
                    // Letters, apostrophe, hyphen and underscore count as word characters; any
                    // other character marks a break point after itself.
                    if (!Character.isLetter(c) && c != '\'' && c != '-' && c != '_')
                        savedWordLen = lineBuilder.length();
                }
                // Flushes the rest of the lyric as its final row.
                if (lineBuilder.length() > 0)
                {
                    DisplayLine dLine = new DisplayLine(this);
                    dLine.text = lineBuilder.toString();
                    dLine.startTime = line.time;
                    dLine.endTime = endTime;
                    newLines.add(dLine);
                }
            }
        }
        contentHeight = textHeight + lineHeight * newLines.size();
        // The list is replaced in a single assignment, only after it is fully built.
        lines = newLines;
        invalidate();
    }

    /**
     * Rewraps rows for the current font and width and resets scrolling; clearing
     * lastInteractionTime makes LyricsUpdater jump straight to the play position again.
     */
    public void init()
    {
        rebuildLines();
        scrollOffset = 0;
        lastInteractionTime = 0;
    }

    public void attachPlaybackService(PlaybackService playbackService)
    {
        this.playbackService = playbackService;
        // Removing first leaves only one updater chain running even after repeated calls; the
        // first poll follows after 100 ms.
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, 100);
    }

    public void detach()
    {
        // Clearing the service also stops an updater run already in progress from re-posting
        // itself.
        playbackService = null;
        handler.removeCallbacks(updater);
    }

    public void updateColor(SharedPreferences prefs, String key)
    {
        // Reloads only the color named by key, falling back to the resource default; any other key
        // leaves every color unchanged.
        if (key.equals("high_color"))
            highColor = prefs.getInt("high_color",  getResources().getColor(R.color.lyrics_high_light));
        else if (key.equals("low_color"))
            lowColor = prefs.getInt("low_color",  getResources().getColor(R.color.lyrics_low_light));
        else if (key.equals("bg_color"))
            bgColor = prefs.getInt("bg_color", getResources().getColor(R.color.lyrics_bg));
    }

    public void setLyricsData(LyricsData lyricsData)
    {
        this.lyricsData = lyricsData;
    }

    public void setFontHeight(int h)
    {
        // h is in density-independent units, and the gap is 20% of the font but at least 2 dp;
        // e.g. density 2 and h = 25 give fontHeight 50, gap 10 and lineHeight 60. Rows are not
        // rewrapped here; onTouchEvent calls init when the gesture ends.
        fontHeight = (int)(h * Resources.getSystem().getDisplayMetrics().density);
        paint.setTextSize(fontHeight);
        int gap = (int)(fontHeight * 0.2);
        if (gap < 2 * Resources.getSystem().getDisplayMetrics().density)
            gap = (int)(2 * Resources.getSystem().getDisplayMetrics().density);
        lineHeight = fontHeight + gap;
    }

    public void setLyricsAlignMode(Align align)
    {
        alignMode = align;
    }

    public LyricsView(Context context)
    {
        this(context, null);
        initView();
    }

    public LyricsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        initView();
    }

    public LyricsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
        setFocusable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(fontHeight);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        highColor = prefs.getInt("high_color", getResources().getColor(R.color.lyrics_high_light));
        lowColor = prefs.getInt("low_color", getResources().getColor(R.color.lyrics_low_light));
        bgColor = prefs.getInt("bg_color", getResources().getColor(R.color.lyrics_bg));
    }

    //---------------------------------------------------------------------------------------------
    final int getScrollOffset(int pos)
    {
        // Offset of the current row: currentLine rows of pitch, plus progress through the current
        // group's height in proportion to time elapsed in the row. E.g. pitch 60, currentLine 3
        // and a 2-row group spanning 10000 to 14000 at pos 11000 give 180 + 1000*120/4000 = 210.
        // Before the row starts or for a zero-length row the row's own offset is used, which also
        // avoids dividing by zero, and -1 is returned when currentLine is out of range.
        int result = -1;
        if (currentLine >= 0 && currentLine < lines.size())
        {
            final DisplayLine curLine = lines.get(currentLine);
            final int len = curLine.endTime - curLine.startTime;
            result = lineHeight * currentLine;
            if (pos >= curLine.startTime && len != 0)
            {
                final int groupHeight = lineHeight * lines.countLinesSameTime(currentLine);
                result += (pos - curLine.startTime) * groupHeight / len;
            }
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------
    int getLineAlpha(DisplayLine line, int pos)
    {
        // Alpha from 0 to 255 for a row at pos. Before its start it rises over the last 1500 units
        // (750 before start gives 127), and from start to endTime it is 255. After endTime it
        // falls over 1500 units (300 after gives 204), and outside both windows it is 0.
        final int fadeTime = 1500;
        int alpha = 0;
        if (line.startTime > pos)
        {
            int timeToStart = line.startTime - pos;
            if (timeToStart <= fadeTime && timeToStart >= -fadeTime)
                alpha = (fadeTime - timeToStart) * 255 / fadeTime;
        } else {
            int timeSinceEnd = pos - line.endTime;
            if (timeSinceEnd < fadeTime)
                alpha = (timeSinceEnd > 0)? (fadeTime - timeSinceEnd) * 255 / fadeTime: 255;
        }
        return alpha;
    }

    //---------------------------------------------------------------------------------------------
    private int blendColors(int prev, int next, int alpha)
    {
        // Linear per-channel mix, where alpha 0 gives prev and 255 gives next; the result is
        // always opaque and the input alphas are ignored.
        return Color.argb(255,
            (Color.red(prev) * (255 - alpha) + Color.red(next) * alpha) / 255,
            (Color.green(prev) * (255 - alpha) + Color.green(next) * alpha) / 255,
            (Color.blue(prev) * (255 - alpha) + Color.blue(next) * alpha) / 255);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
    }

    /**
     * Draws rows above lastLine upward from baseline y until y drops below 0. Timed rows are
     * blended toward the highlight by their alpha, starting from the low color, or from the
     * background color in FM_FADE_BG. Plain text keeps the paint's current color. The row directly
     * above also records prevAlpha for LyricsUpdater.
     */
    private void drawLinesAbove(Canvas g, Paint p, int playPos, int lastLine, int x, int y)
    {
        if (lyricsData.isPlainText())
        {
            for (int i = lastLine - 1; y >= 0 && i >= 0; i--, y -= lineHeight)
                g.drawText(lines.get(i).text, x, y, p);
        } else if (lastLine - 1 < 0 || lastLine >= lines.size())
        {
            // do nothing
        } else {
            final DisplayLine prevLine = lines.get(lastLine - 1);
            prevAlpha = getLineAlpha(prevLine, playPos);
            // In FM_FADE_BG a zero-alpha row would be drawn in the background color, so it is
            // skipped, and the loop below stops at the first such row because older rows ended
            // earlier.
            if (prevAlpha != 0 || fadeMode != FadeMode.FM_FADE_BG) {
                p.setColor(blendColors((fadeMode == FadeMode.FM_FADE_BG) ? bgColor : lowColor,
                    highColor, prevAlpha));
                g.drawText(prevLine.text, x, y, p);
            }
            int alpha = 0;
            y -= lineHeight;
            for (int i = lastLine - 2; y >= 0 && i >= 0; i--, y -= lineHeight)
            {
                DisplayLine line = lines.get(i);
                alpha = getLineAlpha(line, playPos);
                if (alpha == 0 && fadeMode == FadeMode.FM_FADE_BG)
                    break;
                p.setColor(blendColors((fadeMode == FadeMode.FM_FADE_BG)? bgColor: lowColor, highColor, alpha));
                g.drawText(line.text, x, y, p);
            }
        }
    }

    /**
     * Works like drawLinesAbove but goes downward from firstLine and records nextAlpha for the
     * first row. firstLine equals the row count when the current group is last, and nothing is
     * drawn then. Timed rows are drawn until a baseline is more than two pitches past textHeight.
     */
    private void drawLinesBelow(Canvas g, Paint p, int playPos, int firstLine, int x, int y)
    {
        if (lyricsData.isPlainText())
        {
            for (int i = firstLine; y - lineHeight <= textHeight && i < lines.size(); y += lineHeight, i++)
                g.drawText(lines.get(i).text, x, y, p);
        } else if (firstLine < 0 || firstLine >= lines.size())
        {
            // do nothing
        } else {
            final DisplayLine nextLine = lines.get(firstLine);
            nextAlpha = getLineAlpha(nextLine, playPos);
            if (nextAlpha != 0 || fadeMode != FadeMode.FM_FADE_BG) {
                p.setColor(blendColors((fadeMode == FadeMode.FM_FADE_BG) ? bgColor : lowColor,
                    highColor, nextAlpha));
                g.drawText(nextLine.text, x, y, p);
            }
            int alpha = 0;
            y += lineHeight;
            for (int i = firstLine + 1; y - lineHeight*2 <= textHeight && i < lines.size();
                y += lineHeight, i++)
            {
                DisplayLine line = lines.get(i);
                alpha = getLineAlpha(line, playPos);
                if (alpha == 0 && fadeMode == FadeMode.FM_FADE_BG)
                    break;
                p.setColor(blendColors((fadeMode == FadeMode.FM_FADE_BG) ? bgColor : lowColor,
                    highColor, alpha));
                g.drawText(line.text, x, y, p);
            }
        }
    }

    final int getPlayPos()
    {
        // While seeking, the stored seekTime is returned; otherwise it returns the service
        // position shifted by the lyrics' total duration, or 0 if the remote call fails.
        int pos = 0;
        if (inSeek)
            pos = seekTime;
        else {
            try
            {
                pos = (int)playbackService.getPosition() + lyricsData.getTotalDuration();
            } catch (RemoteException e)
            {}
        }
        return pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The scale detector is fed every event, including those super goes on to use for
        // scrolling.
        scaleDetector.onTouchEvent(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                savedFontHeight = fontHeight;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch is active, moves are consumed here and never reach super, so the
                // view does not scroll during zoom.
                if (scaleDetector.isInProgress())
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                // During the gesture only the paint size changed, so init rewraps rows for the new
                // font and resets the scroll position.
                if (savedFontHeight != fontHeight)
                {
                    init();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId)
                {
                    // This was our active pointer going up. Choose a new
                    // active pointer.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (savedFontHeight != fontHeight)
                {
                    // A cancelled gesture puts back the fontHeight value from touch-down.
                    fontHeight = savedFontHeight;
                    invalidate();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas g)
    {
        // With no service or no rows nothing is drawn, and currentLine is reset so the updater and
        // getScrollOffset see no current row.
        if (playbackService == null || lines.size() == 0)
        {
            currentLine = -1;
            return;
        }
        final Paint p = paint;
        // Outside a seek, a pending seekTime is drawn once and then cleared; with none pending,
        // the live play position is read.
        int pos = seekTime;
        if (!inSeek)
        {
            if (pos == -1)
                pos = getPlayPos();
            else
                seekTime = -1;
        }
        currentLine = findLineIndex(pos);
        final int dupLines = lines.countLinesSameTime(currentLine);
        // Baseline of the current row: half the text height, one pitch further down per preceding
        // row, then moved up by the scroll offset.
        int y = -scrollOffset + textHeight / 2 + currentLine * lineHeight;
        int x;
        // x is the anchor for the paint's alignment: the left padding, the right edge of the text
        // area, or its centre.
        if (alignMode == Align.LEFT)
            x = paddingX;
        else if (alignMode == Align.RIGHT)
            x = textWidth + paddingX;
        else
            x = textWidth / 2 + paddingX;
        p.setTextAlign(alignMode);
        // Rows above start one pitch higher; every row of the current group is then drawn in the
        // highlight color, and rows below start after the group.
        if (currentLine > 0)
            drawLinesAbove(g, p, pos, currentLine, x, y - lineHeight);
        p.setColor(highColor);
        for (int i = 0; i < dupLines; i++)
        {
            g.drawText(lines.get(currentLine + i).text, x, y, p);
            y += lineHeight;
        }
        if (currentLine + 1 < lines.size())
            drawLinesBelow(g, p, pos, currentLine + dupLines, x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is removed from both sides, and widths under 50 skip wrapping, matching the
        // guard in rebuildLines.
        textWidth = w - paddingX * 2;
        textHeight = h - paddingY * 2;
        if (w < 50) return;
        rebuildLines();
    }
}
