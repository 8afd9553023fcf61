package com.frank.ffmpeg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SeekBarPressure whose low thumb follows playback. With setCanTouch(false) it only displays
 * the range and ignores touches.
 */
public class SeekBarAutoPlay extends SeekBarPressure {

    private boolean canTouch = true;

    public SeekBarAutoPlay(Context context) {
        super(context);
    }

    public SeekBarAutoPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarAutoPlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canTouch && super.onTouchEvent(event);
    }
}
