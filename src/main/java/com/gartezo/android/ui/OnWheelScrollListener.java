package com.gartezo.android.ui;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called whenever wheel is being scrolled
 * The onScrollingFinished() method is called after wheel was stopped scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
