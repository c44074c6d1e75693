/*
 * Declares a callback that receives an integer position when notified of a change.
 */
package com.mivelia.tools;

public interface PositionListener {
    public void onPositionChanged(int position);
}
