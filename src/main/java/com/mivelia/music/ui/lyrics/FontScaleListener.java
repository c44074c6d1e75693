/*
 * Pinch-zoom handler that resizes the LyricsView font during a scale gesture and stores the final
 * size in shared preferences when the gesture ends.
 */
package com.mivelia.music.ui.lyrics;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.ScaleGestureDetector;

class FontScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
 	final LyricsView view;

     FontScaleListener(LyricsView view)
     {
         super();
         this.view = view;
     }

 	@Override
 	public boolean onScale(ScaleGestureDetector detector) {
 		// Sizes are compared in density-independent units; e.g. 50 px at density 2 is 25, and a
 		// scale factor of 1.1 gives 27.
 		int prevFontHeight = (int)(view.fontHeight / Resources.getSystem().getDisplayMetrics().density);
         int newFontHeight = (int)(view.fontHeight * view.scaleDetector.getScaleFactor() / Resources.getSystem().getDisplayMetrics().density);
 		// Clamped to 10..60 before the comparison, so pinching past a limit stops producing
 		// changes.
 		if (newFontHeight < 10) newFontHeight = 10;
 		else if (newFontHeight > 60) newFontHeight = 60;
         // Returning false makes the detector keep accumulating movement, so small factors add up
         // until they change the size by a whole unit.
         if (prevFontHeight == newFontHeight) return false;
         view.setFontHeight(newFontHeight);
         view.invalidate();
 		return true;
 	}

 	@Override
 	public void onScaleEnd(ScaleGestureDetector detector) {
 		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
 		int fontSize = (int)(view.fontHeight / Resources.getSystem().getDisplayMetrics().density);
         // Stored as a string under lyrics_font_size; commit writes synchronously.
         prefs.edit().putString("lyrics_font_size", String.valueOf(fontSize)).commit();
 		super.onScaleEnd(detector);
 	}
}
