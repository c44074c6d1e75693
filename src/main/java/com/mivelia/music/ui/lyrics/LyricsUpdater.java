/*
 * Polling task that, while the view has a playback service, reads the play position every 50 ms
 * and stores it in seekTime. It scrolls or invalidates the LyricsView when the current line, a
 * neighbour's fade level or the scroll offset has changed.
 */
package com.mivelia.music.ui.lyrics;

import android.os.SystemClock;

class LyricsUpdater implements Runnable {
	
	final LyricsView view;

	LyricsUpdater(LyricsView view)
    {
		super();
		this.view = view;
    }
        
    @Override
    public void run()
    {
    	if (view.playbackService != null)  {
            view.seekTime = view.getPlayPos();
            // When this is true (plain-text lyrics after a user interaction, or no rows), the line
            // and scroll checks are skipped and only the next poll is scheduled.
            boolean needRedraw = view.lastInteractionTime != 0 && view.lyricsData.isPlainText() || view.lines.size() == 0;
            if (!needRedraw)
            {
                final int newLineIndex = view.findLineIndex(view.seekTime);
                boolean redrawBgLine = false;
                
                // A line change forces a redraw; otherwise neighbouring rows are redrawn only if
                // their fade alpha moved by more than 12 of 255 since the last draw.
                if (view.currentLine != newLineIndex)
                    needRedraw = true;
                else if (view.fadeMode == FadeMode.FM_NO_FADE || view.lyricsData.isPlainText())
                    redrawBgLine = false;
                else {
                	
                    if (view.currentLine > 0)
                    {
                        final int alpha = view.getLineAlpha(view.lines.get(view.currentLine-1), view.seekTime);
                        redrawBgLine = view.prevAlpha - alpha > 12 || view.prevAlpha - alpha < -12;
                    }
                    if (!redrawBgLine && view.currentLine+1 < view.lines.size())
                    {
                        final int alpha = view.getLineAlpha(view.lines.get(view.currentLine+1), view.seekTime);
                        redrawBgLine = view.nextAlpha - alpha > 12 || view.nextAlpha - alpha < -12;
                    }
                }
                
                final int newScrollOffset = view.getScrollOffset(view.seekTime);
                if (newScrollOffset != view.scrollOffset)
                {
                    // With no recent interaction the view jumps straight to the offset; within
                    // 5000 ms of a touch it only redraws, leaving the user's scroll position
                    // alone.
                    if (view.lastInteractionTime == 0)
                        view.scrollTo(0, newScrollOffset);
                    else if (Math.abs(SystemClock.elapsedRealtime() - view.lastInteractionTime) > 5000)
                    {
                        // After 5000 ms without a touch, following resumes with a smooth scroll to
                        // the offset for seekTime + 350.
                        view.lastInteractionTime = 0;
                        view.smoothScrollTo(0, view.getScrollOffset(view.seekTime + 350));
                    } else
                        view.invalidate();
                } else if (needRedraw || redrawBgLine)
                    view.invalidate();
            }
            // Re-posting happens only inside the null check, which ends the loop once detach
            // clears the service.
            view.postDelayed(this, 50);
        }
    }
}
