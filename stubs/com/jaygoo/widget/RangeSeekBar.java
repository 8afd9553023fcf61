// Stands in for com.jaygoo.widget.RangeSeekBar of JayGoo's RangeSeekBar library (not served): the
// speed bar sb_speed of activity_spspeed. One thumb that steps through 0, 100/6, ..., 100, the
// seven values SpspeedActivity's speed table reads (rounded: 0, 17, 33, 50, 67, 83, 100).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private static final int STEPS = 6;
    private static final float MAX = 100f;

    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The attributes go only to View, so the library's XML settings, such as range, step count and
     * colours, have no effect here. The bar always runs from 0 to 100 in six fixed steps.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /** Moves the thumb to the step nearest to the value (0..100). */
    public void setProgress(float value) {
        float step = MAX / STEPS;
        leftSeekBar.progress = Math.round(Math.max(0f, Math.min(MAX, value)) / step) * step;
        invalidate();
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(float progress) {
        return radius() + (getWidth() - 2 * radius()) * progress / MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        setProgress((event.getX() - radius()) / (getWidth() - 2 * radius()) * MAX);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius() / 3);
        canvas.drawLine(xOf(0), y, xOf(MAX), y, paint);
        for (int i = 0; i <= STEPS; i++) {
            canvas.drawCircle(xOf(MAX * i / STEPS), y, radius() / 3, paint);
        }
        paint.setColor(Color.rgb(0x2F, 0x6F, 0xE4));
        canvas.drawCircle(xOf(leftSeekBar.getProgress()), y, radius(), paint);
    }
}
