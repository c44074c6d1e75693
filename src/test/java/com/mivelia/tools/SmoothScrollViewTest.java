/*
 * Puts a 400 by 500 SmoothScrollView in an activity, gives it 2000 of content and asks for a 2
 * pixel animated scroll. It then draws frames by hand until the view stops asking for one, and
 * expects the offset to end exactly at 2.
 */
package com.mivelia.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lyrics view's scrolling: an animated scroll runs on to its target. */
@RunWith(RobolectricTestRunner.class)
public class SmoothScrollViewTest
{
    @Test
    public void smoothScrollReachesItsTarget()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SmoothScrollView view = new SmoothScrollView(activity, null, 0);
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 500));
        view.contentHeight = 2000;
        // Idling a second lets layout give the view its size before the scroll starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.smoothScrollBy(0, 2);
        // as the system does: one frame 16 ms after each invalidate, until no frame is asked for
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        // The cap of 100 frames, 1.6 s of clock, stops the loop if the view keeps invalidating.
        for (int frames = 0; frames < 100 && shadowOf(view).wasInvalidated(); frames++) {
            shadowOf(view).clearWasInvalidated();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ((View) view.getParent()).draw(canvas);
        }
        assertEquals(2, view.scrollOffset);
    }
}
