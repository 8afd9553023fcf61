/*
 * Draws a horizontal two-thumb range selector whose thumbs mark a start and an end value between 0
 * and a maximum, each labelled above its thumb through MediaTextUtil.formatDuration. Thumb centres
 * are held in pixels: onMeasure turns the stored values into pixels, and onDraw turns pixels back
 * into values, stores them for getSeekStart/getSeekEnd and hands them to the listener. A touch
 * picks a zone with hitTest on down, then a move drags the chosen thumb, pushing the other thumb
 * along when they cross. setProgressHigh should come before setProgressLow, since it sets the
 * maximum that the low value is scaled against.
 */
package com.frank.ffmpeg.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.converter.R;
import com.frank.ffmpeg.g.MediaTextUtil;

import java.math.BigDecimal;

public class SeekBarPressure extends View {
    /**
     * onRangeChanged fires from onDraw with values rounded to two decimals, not from the touch
     * handler. The start and stop callbacks fire on every down and up, even outside the bar.
     */
    public interface OnSeekBarChangeListener {
        void onRangeChanged(SeekBarPressure seekBar, double minValue,
                            double maxValue);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

    /**
     * Thumb centres in pixels, kept between thumbWidth / 2 and thumbWidth / 2 + trackWidth.
     */
    private double leftThumbX = 0;
    private double rightThumbX = 0;
    private int viewWidth;
    private int trackWidth = 0;
    /**
     * Top offset of the thumbs, leaving room for the labels drawn at baseline 15.
     */
    private int barTop = 30;
    private int controlHeight;
    private Drawable thumbHighDrawable;
    private Drawable thumbLowDrawable;
    private int thumbWidth;
    private Drawable trackDrawable;
    private Drawable rangeDrawable;
    private int rangeHeight;
    private OnSeekBarChangeListener listener;
    /**
     * Holds the hitTest code from the last down for the following moves.
     */
    private int pressedThumb = 0;
    private double lowValue = 0;
    private double highValue = 100;
    /**
     * lowValue, highValue and maxValue are in value units; pixels are value / maxValue *
     * trackWidth plus half a thumb.
     */
    private double maxValue = 100;
    private int seekStart = 0;
    private int seekEnd = 100;
    /**
     * Set by setProgressHigh/Low and cleared on a touch down with a listener, so redraws from code
     * do not report a range change.
     */
    private boolean updatingProgrammatically = false;

    public static double roundTwo(double value) {
        // Rounds half up to two decimals, starting from the exact binary value of the double. The
        // 0/0 of an empty range (maxValue 0) puts a thumb at the track start.
        if (Double.isNaN(value)) return 0;
        // The exact binary value matters: 2.675 is stored just below itself and becomes 2.67, not
        // 2.68.
        return (new BigDecimal(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * The mode is read but ignored, so the view takes the full size the parent offers, even for
     * wrap_content.
     */
    private int measureSize(int measureSpec) {
        MeasureSpec.getMode(measureSpec);
        return MeasureSpec.getSize(measureSpec);
    }

    private void invalidateView() {
        invalidate();
    }

    // 1: low thumb, 2: high thumb, 3: bar nearer the low thumb,
    // 4: bar nearer the high thumb, 0: elsewhere on the bar, 5: outside
    public int hitTest(MotionEvent event) {
        // Every zone except 5 needs the touch inside the vertical band from barTop to barTop +
        // controlHeight.
        int top = barTop;
        int bottom = barTop + controlHeight;

        // The low thumb is tested first, so where the two thumbs overlap a touch picks the low
        // one. With thumbWidth 8 and leftThumbX 4, x from 0 to 8 returns 1.
        if ((event.getY() >= top)
                && (event.getY() <= bottom)
                && (event.getX() >= (leftThumbX - thumbWidth / 2))
                && (event.getX() <= (leftThumbX + thumbWidth / 2))) {
            return 1;
        } else if ((event.getY() >= top)
                && (event.getY() <= bottom)
                && (event.getX() >= (rightThumbX - thumbWidth / 2))
                && (event.getX() <= (rightThumbX + thumbWidth / 2))) {
            return 2;
        } else if ((event.getY() >= top)
                && (event.getY() <= bottom)
                && (((event.getX() >= 0) && (event.getX() < leftThumbX
                - thumbWidth / 2)) || ((event.getX() > leftThumbX
                + thumbWidth / 2) && (event.getX() <= (rightThumbX + leftThumbX) / 2)))) {
            return 3;
        } else if ((event.getY() >= top)
                && (event.getY() <= bottom)
                && (((event.getX() > (rightThumbX + leftThumbX) / 2)
                && (event.getX() < rightThumbX
                - thumbWidth / 2)) || ((event.getX() > rightThumbX
                + thumbWidth / 2) && (event.getX() <= viewWidth)))) {
            return 4;
        } else if ((event.getX() >= 0) && (event.getX() <= viewWidth)
                && (event.getY() >= top) && (event.getY() <= bottom)) {
            return 0;
        } else {
            return 5;
        }

    }

    public int getSeekEnd() {
        return seekEnd;
    }

    public int getSeekStart() {
        return seekStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is white, centred and 20 px; labels sit 20 px inside each thumb at baseline 15.
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        int trackY = barTop + controlHeight / 2;
        int halfThumbWidth = thumbWidth / 2;
        int trackHeight = rangeHeight;
        int trackTop = trackY - trackHeight / 2;
        int trackBottom = trackTop + trackHeight;

        // The track is inset by half a thumb at each end so thumbs centred on its ends stay inside
        // the view.
        trackDrawable.setBounds(thumbWidth / 2, trackTop, viewWidth
                - thumbWidth / 2, trackBottom);
        trackDrawable.draw(canvas);

        rangeDrawable.setBounds((int) (leftThumbX), trackTop,
                (int) (rightThumbX), trackBottom);
        rangeDrawable.draw(canvas);

        thumbLowDrawable.setBounds((int) (leftThumbX - halfThumbWidth),
                barTop, (int) (leftThumbX + halfThumbWidth), barTop
                + controlHeight);
        thumbLowDrawable.draw(canvas);

        thumbHighDrawable.setBounds(
                (int) (rightThumbX - halfThumbWidth), barTop,
                (int) (rightThumbX + halfThumbWidth), barTop
                        + controlHeight);
        thumbHighDrawable.draw(canvas);

        // Pixels back to values: with thumbWidth 8, trackWidth 100 and maxValue 300, leftThumbX 54
        // gives (54 - 4) * 300 / 100 = 150.
        double startVal = roundTwo(((leftThumbX - halfThumbWidth) * maxValue / trackWidth));
        double endVal = roundTwo(((rightThumbX - halfThumbWidth) * maxValue / trackWidth));
        // The integer parts are what getSeekStart/getSeekEnd report, refreshed only when the view
        // draws.
        seekStart = (int) startVal;
        seekEnd = (int) endVal;

        String startLabel = MediaTextUtil.formatDuration((int) startVal);
        String endLabel = MediaTextUtil.formatDuration((int) endVal);

        canvas.drawText(startLabel, (int) leftThumbX + 20, 15, paint);
        canvas.drawText(endLabel, (int) rightThumbX - 20, 15, paint);
        if (listener != null && !updatingProgrammatically) {
            listener.onRangeChanged(this, startVal, endVal);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = measureSize(widthMeasureSpec);
        rightThumbX = viewWidth - thumbWidth / 2;
        leftThumbX = thumbWidth / 2;
        trackWidth = viewWidth - thumbWidth;
        leftThumbX = roundTwo(lowValue / maxValue * trackWidth)
                + thumbWidth / 2;
        rightThumbX = roundTwo(highValue / maxValue * trackWidth)
                + thumbWidth / 2;
        // The height spec is ignored; height is always the thumb band plus its top offset and 2
        // px.
        setMeasuredDimension(viewWidth, barTop + controlHeight + 2);
    }

    /**
     * Passed to setState so the drawables show a pressed look while a thumb is held, and cleared
     * with EMPTY_STATE on up.
     */
    private static final int[] PRESSED_FOCUSED_STATE = { android.R.attr.state_pressed,
            android.R.attr.state_window_focused, };

    private static final int[] EMPTY_STATE = new int[]{};

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onStartTrackingTouch();
                // From here on, redraws report the range to the listener again.
                updatingProgrammatically = false;
            }
            pressedThumb = hitTest(event);
            if (pressedThumb == 1) {
                thumbLowDrawable.setState(PRESSED_FOCUSED_STATE);
            } else if (pressedThumb == 2) {
                thumbHighDrawable.setState(PRESSED_FOCUSED_STATE);
            } else if (pressedThumb == 3) {
                thumbLowDrawable.setState(PRESSED_FOCUSED_STATE);
                if ((event.getX() < 0) || (event.getX() <= thumbWidth / 2)) {
                    leftThumbX = thumbWidth / 2;
                } else if (event.getX() > (viewWidth - thumbWidth / 2)) {
                    leftThumbX = thumbWidth / 2 + trackWidth;
                } else {
                    leftThumbX = roundTwo(event.getX());
                }
            } else if (pressedThumb == 4) {
                thumbHighDrawable.setState(PRESSED_FOCUSED_STATE);
                if (event.getX() >= (viewWidth - thumbWidth / 2)) {
                    rightThumbX = thumbWidth / 2 + trackWidth;
                } else {
                    rightThumbX = roundTwo(event.getX());
                }
            }
            invalidateView();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pressedThumb == 1) {
                // Dragging the low thumb to the right end takes the high thumb with it; within the
                // track, crossing the high thumb pushes it to the same spot.
                if ((event.getX() < 0) || (event.getX() <= (thumbWidth / 2))) {
                    leftThumbX = (thumbWidth / 2);
                } else if (event.getX() >= (viewWidth - thumbWidth / 2)) {
                    leftThumbX = thumbWidth / 2 + trackWidth;
                    rightThumbX = leftThumbX;
                } else {
                    leftThumbX = roundTwo(event.getX());
                    if (rightThumbX - leftThumbX <= 0) {
                        rightThumbX = leftThumbX > (trackWidth
                                + thumbWidth / 2) ? trackWidth
                                + thumbWidth / 2 : leftThumbX;
                    }
                }
            } else if (pressedThumb == 2) {
                // The high thumb mirrors this: below the track start both thumbs go to the start,
                // and crossing pushes the low thumb down to meet it.
                if (event.getX() < (thumbWidth / 2)) {
                    rightThumbX = (thumbWidth / 2);
                    leftThumbX = (thumbWidth / 2);
                } else if (event.getX() > (viewWidth - thumbWidth / 2)) {
                    rightThumbX = trackWidth + thumbWidth / 2;
                } else {
                    rightThumbX = roundTwo(event.getX());
                    if (rightThumbX - leftThumbX <= 0) {
                        leftThumbX = rightThumbX < (thumbWidth / 2) ? thumbWidth / 2
                                : rightThumbX;
                    }
                }
            }
            invalidateView();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            thumbLowDrawable.setState(EMPTY_STATE);
            thumbHighDrawable.setState(EMPTY_STATE);
            if (listener != null) {
                listener.onStopTrackingTouch();
            }
        }
        // Returning true consumes the down, so this view receives the move and up events of the
        // gesture.
        return true;
    }

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        // Plain colour resources serve as drawables, so track, range and thumbs draw as solid
        // rectangles.
        trackDrawable = res.getDrawable(android.R.color.transparent);
        rangeDrawable = res.getDrawable(R.color.trasnsWhite);
        thumbLowDrawable = res.getDrawable(R.color.colorWhite);
        thumbHighDrawable = res.getDrawable(R.color.colorWhite);

        thumbLowDrawable.setState(EMPTY_STATE);
        thumbHighDrawable.setState(EMPTY_STATE);

        // Placeholder width until onMeasure sets the real one. Thumbs are 8 px wide, and the range
        // and thumb heights come from dimension resources.
        viewWidth = 100;
        rangeHeight = (int) getResources()
                .getDimension(R.dimen.dp70);
        thumbWidth = 8;
        controlHeight = (int) getResources().getDimension(
                R.dimen.dp80);;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressHigh(double high) {
        // maxValue becomes high, so high / maxValue is 1 and the high thumb sits at the track end.
        // A high of 0 gives 0/0, which roundTwo turns into the track start.
        maxValue = high;
        highValue = high;
        seekEnd = (int) high;
        // Before the first measure trackWidth is 0, so the thumb lands at half a thumb; onMeasure
        // later repositions it from highValue.
        rightThumbX = roundTwo(high / maxValue * trackWidth)
                + thumbWidth / 2;
        updatingProgrammatically = true;
        invalidateView();
    }

    public void setProgressLow(double low) {
        lowValue = low;
        // Scaled against the current maxValue: with maxValue 300, trackWidth 100 and thumbWidth 8,
        // low 75 gives 25 + 4 = 29.
        leftThumbX = roundTwo(low / maxValue * trackWidth) + thumbWidth
                / 2;
        updatingProgrammatically = true;
        invalidateView();
    }

}
