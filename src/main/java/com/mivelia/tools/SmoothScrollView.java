/*
 * Keeps its own vertical offset in scrollOffset and moves it from touch drags, flings and key
 * presses. Touch handling calls scrollBy or fling, while key handling goes through the page, full
 * and arrow scroll methods into scrollByAmount. That either jumps via scrollTo or starts a
 * Scroller animation that computeScroll advances frame by frame. Jumps go through scrollTo, which
 * clamps the offset to 0 .. contentHeight minus the padded height. lastInteractionTime records the
 * elapsed-realtime of the latest user-driven scroll.
 */
package com.mivelia.tools;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

/**
    A view whose content of contentHeight pixels can be scrolled vertically
    by dragging, flinging and the arrow and space keys.
    Smooth scrolling is enabled by default.
    <p>Only vertical scrolling is supported.
*/
public class SmoothScrollView extends View
{
		/**
		 * Scaled fling velocity limits in pixels per second, read from ViewConfiguration in init.
		 */
		private int maxFlingVelocity, minFlingVelocity;
		private Scroller scroller;
		private VelocityTracker velocityTracker;
		/**
		 * Pixels of content scrolled above the view's top; direct writes to this public field
		 * bypass the clamp in scrollTo.
		 */
		public int scrollOffset;
		private final Rect scratchRect = new Rect();
		/**
		 * Total content height in pixels; with the default 0, canScroll is false and every clamp
		 * pins scrollOffset to 0.
		 */
		protected int contentHeight = 0;
		private float lastTouchY;
		private int touchSlop;
		/**
		 * Becomes true once the finger's distance from lastTouchY exceeds touchSlop; only then do
		 * moves scroll.
		 */
		private boolean isDragging = false;
		private boolean smoothScrolling = true;

		/**
		 * Animation-clock time of the previous smoothScrollBy call, used to choose between
		 * animating and jumping.
		 */
		private long lastScrollTime;
		// time of the last scroll caused by user input
		public long lastInteractionTime = 0L;
		
		public int getSelfScrollY()
		{
			return scrollOffset;
		}
		
		public Scroller getScroller()
		{
			return scroller;
		}
		
		/**
		 * Half the view's current height, the step arrowScroll uses; e.g. a 600 pixel tall view
		 * gives 300.
		 */
		public int getMaxScrollAmount()
		{
			return (int) ( .5f * ( getBottom() - getTop() ) );
		}
	
		public SmoothScrollView( Context context, AttributeSet attributeSet, int defStyle )
		{
			super( context, attributeSet, defStyle );
			init();
		}
		
		private void init()
		{
			scroller = new Scroller( getContext() );
			setFocusable( true );
			setWillNotDraw( false );
			ViewConfiguration configuration = ViewConfiguration.get( getContext() );
			touchSlop = configuration.getScaledTouchSlop();
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		
		/**
		 * True when content plus vertical padding is taller than the view; e.g. height 800, no
		 * padding and contentHeight 1200 gives true.
		 */
		private boolean canScroll()
		{
			return getHeight() < contentHeight + getPaddingTop() + getPaddingBottom();
		}
		
		public void setSmoothScrollingEnabled( boolean value )
		{
			smoothScrolling = value;
		}
		
		@Override public boolean dispatchKeyEvent( KeyEvent event )
		{
			// let the default dispatching run first; scroll only if it did not consume the event
		    return super.dispatchKeyEvent( event ) || handleKeyEvent( event );
		}
		
		/**
		 * Acts only on key down of up or down arrow (Alt jumps to an end) and space (Shift pages
		 * up), stamping lastInteractionTime even when nothing scrolled; other keys, key up and
		 * non-scrollable content return false.
		 */
		public boolean handleKeyEvent( KeyEvent event )
		{
			scratchRect.setEmpty();
			if ( canScroll() )
			{
				if ( event.getAction() == KeyEvent.ACTION_DOWN )
				{
					switch ( event.getKeyCode() )
					{
					case KeyEvent.KEYCODE_DPAD_UP:
					{
						boolean scrolled = event.isAltPressed() ? fullScroll( View.FOCUS_UP ) : arrowScroll( View.FOCUS_UP );
						lastInteractionTime = SystemClock.elapsedRealtime();
						return scrolled;
					}
						
					case KeyEvent.KEYCODE_DPAD_DOWN:
					{
						boolean scrolled = event.isAltPressed() ? fullScroll( View.FOCUS_DOWN ) : arrowScroll( View.FOCUS_DOWN );
						lastInteractionTime = SystemClock.elapsedRealtime();
						return scrolled;
					}
						
					case KeyEvent.KEYCODE_SPACE:
					{
						boolean scrolled = pageScroll( event.isShiftPressed() ? View.FOCUS_UP : View.FOCUS_DOWN );
						lastInteractionTime = SystemClock.elapsedRealtime();
						return scrolled;
					}
					}
				}
			}
		  return false;
		}
		
		@Override public boolean onTouchEvent( MotionEvent event )
		{
			boolean handled = false;
			//ignore edge swipes into the view, as to not interfere with history navigation and other mechanisms
			if ( event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0 )
				handled = super.onTouchEvent( event );
			else
			{
			
			// Every event of the gesture is tracked so the velocity at ACTION_UP reflects the
			// drag; the tracker is recycled only after a drag ends, otherwise kept for the next
			// gesture.
			if ( velocityTracker == null )
				velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement( event );
			float currentY;
			// Masking drops the pointer index bits; pointer down and up actions match no case and
			// fall to the superclass.
			switch( event.getAction() & MotionEvent.ACTION_MASK )
			{
			case MotionEvent.ACTION_DOWN:
				currentY = event.getY();
				// Touching during a fling or animation stops it at its current position.
				if ( !scroller.isFinished() )
					scroller.abortAnimation();
				isDragging = false;
				lastTouchY = currentY;
				break;

			//start dragging once the movement exceeds the touch slop
			case MotionEvent.ACTION_MOVE:
				currentY = event.getY();
				// Measured from the down position until dragging starts, because lastTouchY is
				// only updated while dragging.
				int deltaY = (int) Math.abs( currentY - lastTouchY );
				if ( deltaY > touchSlop )
					isDragging = true;
				if ( isDragging )
				{
					// Moving the finger up gives a positive delta; e.g. from y 300 to 280 gives
					// 20, advancing scrollOffset by 20.
					deltaY = (int) ( lastTouchY - currentY );
					lastTouchY = currentY;
					scrollBy( 0, deltaY );
					lastInteractionTime = SystemClock.elapsedRealtime();
					handled = true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if ( isDragging )
				{
					// Velocity in pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity( 1000, maxFlingVelocity );
					int initialVelocity = (int) velocityTracker.getYVelocity();
					
					//perform the fling if applicable, but not for short, poorly done swipes
					if ( Math.abs( initialVelocity ) > minFlingVelocity )
					{
						// Negated because a downward swipe has positive velocity but must move the
						// offset toward 0.
						fling( -initialVelocity );
						lastInteractionTime = SystemClock.elapsedRealtime();
					}
					isDragging = false;
					if ( velocityTracker != null )
					{
						velocityTracker.recycle();
						velocityTracker = null;
					}
					handled = true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if ( isDragging )
				{
					isDragging = false;
					if ( velocityTracker != null )
					{
						velocityTracker.recycle();
						velocityTracker = null;
					}
					handled = true;
				}
			}

			// Events not consumed above, including every down, reach View's default handling.
			if ( !handled )
				handled = super.onTouchEvent( event );
			
			}
			
			return handled;
		}
		
		/**
		 * Targets the adjacent viewport-sized range clamped to the content; e.g. height 500,
		 * scrollOffset 200, contentHeight 1000, down: top 700 is pulled back to 500, bottom 1000,
		 * so ensureRangeVisible scrolls by 1000 - 700 = 300.
		 */
		public boolean pageScroll( int direction )
		{
			boolean down = ( direction == View.FOCUS_DOWN );
			int height = getHeight();
			
			if ( down )
			{
				scratchRect.top = scrollOffset + height;
				if ( scratchRect.top + height > contentHeight )
					scratchRect.top = contentHeight - height;
			}
			else
			{
				scratchRect.top = scrollOffset - height;
				if ( scratchRect.top < 0 )
					scratchRect.top = 0;
			}
			scratchRect.bottom = scratchRect.top + height;
			return ensureRangeVisible( direction, scratchRect.top, scratchRect.bottom );
		}
		
		/**
		 * The range is the first viewport of content, or for down the last height pixels; e.g.
		 * contentHeight 1000, height 500 gives 500 .. 1000.
		 */
		public boolean fullScroll( int direction )
		{
			boolean down = ( direction == View.FOCUS_DOWN );
			int height = getHeight();
			
			scratchRect.top = 0;
			scratchRect.bottom = height;
			
			if ( down )
			{
				scratchRect.bottom = contentHeight;
				scratchRect.top = scratchRect.bottom - height;
			}
			
			return ensureRangeVisible( direction, scratchRect.top, scratchRect.bottom );
		}
		
		/**
		 * Scrolls only when start..end is not fully inside the current viewport, aligning start
		 * with the top for FOCUS_UP and end with the bottom otherwise.
		 */
		private boolean ensureRangeVisible( int direction, int start, int end )
		{
			boolean scrolled = false;
			
			int height = getHeight();
			int screenStart = scrollOffset;
			int screenEnd = screenStart + height;
			boolean up = ( direction == View.FOCUS_UP );
			if ( start < screenStart || end > screenEnd ) 
			{
				int scrollAmount = up ? start - screenStart : end - screenEnd;
				scrollByAmount( scrollAmount );
				scrolled = true;
			}
			
			return scrolled;
		}
		
		/**
		 * Scrolls by half the view height, or less near an end: up uses scrollOffset when it is
		 * below that half, down uses the content left below the viewport; e.g. height 600, offset
		 * 100, up scrolls by -100.
		 */
		public boolean arrowScroll( int direction )
		{
			int viewPortBottom, availableSpace;
			
			if ( direction == View.FOCUS_UP && scrollOffset < getMaxScrollAmount() )
				availableSpace = scrollOffset;
			else if ( direction == View.FOCUS_DOWN )
			{
				viewPortBottom = scrollOffset + getHeight();
				if ( contentHeight - viewPortBottom < getMaxScrollAmount() )
					availableSpace = contentHeight - viewPortBottom;
				else
					availableSpace = getMaxScrollAmount();
			}
			else
				availableSpace = getMaxScrollAmount();
			
			// Zero space means the view already sits at that end, so no scroll is reported.
			boolean scrolled = availableSpace != 0;
			if ( scrolled )
				scrollByAmount( direction == View.FOCUS_DOWN ? availableSpace : -availableSpace );
			
			return scrolled;
		}
		
		private void scrollByAmount( int amount )
		{
			// Zero amounts return early, so no animation starts and lastScrollTime is not updated.
			if ( amount != 0 )
			{
				if ( smoothScrolling )
					smoothScrollBy( 0, amount );
				else
					scrollBy( 0, amount );
			}
		}
		
		final public void smoothScrollBy( int dx, int dy )
		{
			// Animates only when more than 350 ms passed since the last call; quicker repeats
			// abort any running animation and jump through the clamping scrollBy.
			if ( AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 350L )
			{
				int height = getHeight() - getPaddingBottom() - getPaddingTop();
				int bottom = Math.max( 0, contentHeight - height );
				int scrollY = scrollOffset;
				// Clamps the target to 0 .. bottom and converts back to a delta; e.g. offset 900,
				// dy 300, bottom 1000 gives dy 100.
				dy = Math.max( 0, Math.min( scrollY + dy, bottom ) ) - scrollY;

				scroller.startScroll( getScrollX(), scrollY, 0, dy );
				invalidate();
			}
			else
			{
				if ( !scroller.isFinished() )
					scroller.abortAnimation();
				scrollBy( dx, dy );
			}
			
			//Mark the time of this scroll
			lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
		}
		
		final public void smoothScrollTo( int x, int y )
		{
			smoothScrollBy( x - getScrollX(), y - scrollOffset );
		}
		
		/**
		* Called by a parent to request that a child update its scroll values
		* if necessary. This will typically be done if the child is
		* animating a scroll using a {@link android.widget.Scroller Scroller}
		* object.
		*/
		@Override public void computeScroll()
		{
			// computeScrollOffset returns false once the animation is done, which stops further
			// position updates.
			if ( scroller.computeScrollOffset() )
			{
				int oldY = scrollOffset;
				int y = scroller.getCurrY();

				int height = getHeight() - getPaddingBottom() - getPaddingTop();
				int bottom = contentHeight;
				// Negative positions, or content no taller than the padded height, pin the offset
				// to 0.
				if ( ( y >= 0 ) && ( height < bottom ) )
				{
					// constrain y to the scrollable range
					if ( y + height > bottom )
						y = bottom - height;
				}
				else
					y = 0;
				
				// scrollTo invalidates only on change, so an unchanged frame invalidates here to
				// keep computeScroll being called while the scroller runs.
				if ( y != oldY )
					scrollTo( getScrollX(), y );
				else
					invalidate();
			}
		}
		
			
			
		/**
		 * Starts a Scroller fling bounded to 0 .. contentHeight minus padded height; positive
		 * velocity increases scrollOffset.
		 */
		public void fling( int velocityY )
		{
			int height = getHeight() - getPaddingBottom() - getPaddingTop();
			int bottom = contentHeight;

			scroller.fling( getScrollX(), scrollOffset, 0, velocityY, 0, 0, 0, Math.max( 0, bottom - height ) );

			invalidate();
		}
			
		/**
		 * Only y has effect, since scrollTo never reads x.
		 */
		@Override public void scrollBy( int x, int y )
		{
			scrollTo( x, scrollOffset + y );
		}
		
		@Override public void scrollTo( int x, int y )
		{
			// Clamps against the padded height and invalidates only when the offset actually
			// changes.
			int newScrollY = clampScroll( y, getHeight() - getPaddingBottom() - getPaddingTop(), contentHeight );
			if ( newScrollY != scrollOffset )
			{
				scrollOffset = newScrollY;
				invalidate();
			}
		}
		
		//clamp y to the range 0 .. bottom - height
		private int clampScroll( int y, int height, int bottom )
		{
			// E.g. height 500, bottom 1200: y 900 becomes 700 and y -5 becomes 0.
			if ( ( y < 0 ) || ( height >= bottom ) )
				y = 0;
			else if ( y + height > bottom )
				y = bottom - height;
			
			return y;
		}
}
