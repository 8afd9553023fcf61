/*
 * Draws a range picker over a strip of video frames and turns finger positions into millisecond
 * offsets. setVideoUri fills the frame slots on a worker thread and asks for a redraw.
 * setCropMaxInterval sets the scale that xOf and msAt use to convert between ms and x. On each
 * touch the nearer handle is chosen on down and moved on move and up; the view is then redrawn and
 * the listener told.
 */
package com.dalravik.converter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalravik.converter.R;

/**
 * The span picker of VediosizecutActivity: a strip of frames of the video with a left and a right
 * handle. The bar stands for the crop max interval (the video's length, in ms); the handles give
 * leftSlideSecond and rightSlideSecond in ms (0 and the whole length at first), and every drag
 * reports the new span to the listener.
 */
public class VideoCropSeekBar extends View {

    /** Called with the span, in ms, after each move of a handle. */
    public interface OnSectionChange {
        void onSectionChange(long leftSlideSecond, long rightSlideSecond);
    }

    /**
     * Number of frames sampled and of equal slots in the track; setVideoUri and onDraw both loop
     * over it.
     */
    private static final int FRAMES = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by the worker thread in setVideoUri and read in onDraw; a slot whose frame was not
     * decoded stays null and onDraw skips it.
     */
    private final Bitmap[] frames = new Bitmap[FRAMES];
    /**
     * Zero until setCropMaxInterval runs; then msAt returns 0 for every x and xOf puts both
     * handles at the track's start.
     */
    private long maxInterval;
    private long leftSlideSecond;
    private long rightSlideSecond;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so the moving handle cannot
     * switch mid-drag.
     */
    private boolean draggingLeft;
    private OnSectionChange listener;

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a few frames of the video, off the main thread, to draw under the handles. */
    public void setVideoUri(Uri uri) {
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getContext(), uri);
                // The duration metadata is in ms but getFrameAtTime takes µs, hence the factor
                // 1000; e.g. 10 000 ms gives 10 000 000 µs and frames at 0, 1 250 000 … 8 750 000
                // µs. A missing duration makes parseLong throw a NumberFormatException, caught
                // below.
                long durationUs = Long.parseLong(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < FRAMES; i++) {
                    frames[i] = retriever.getFrameAtTime(durationUs * i / FRAMES);
                }
                // postInvalidate because this runs off the UI thread, where invalidate may not be
                // called.
                postInvalidate();
            } catch (RuntimeException e) {
                // no frames: the bar is drawn without them
            } finally {
                // Release sits in its own try so a failure while releasing stays inside the
                // thread.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Discards any earlier span and does not call the listener.
     */
    public void setCropMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
        leftSlideSecond = 0;
        rightSlideSecond = maxInterval;
        invalidate();
    }

    public void setOnSectionChange(OnSectionChange listener) {
        this.listener = listener;
    }

    public long getLeftSlideSecond() {
        return leftSlideSecond;
    }

    public long getRightSlideSecond() {
        return rightSlideSecond;
    }

    /**
     * A quarter of the view height; before layout the height is 0 and all the geometry collapses
     * to zero.
     */
    private float handleWidth() {
        return getHeight() / 4f;
    }

    /**
     * One handle width is kept free at each end so a handle at 0 or at maxInterval still fits in
     * the view; e.g. width 400, height 80 gives handles of 20 and a track of 360.
     */
    private float trackWidth() {
        return getWidth() - 2 * handleWidth();
    }

    private float xOf(long ms) {
        // With the sizes above and maxInterval 10 000, 5 000 ms maps to 20 + 360 × 5000 / 10000 =
        // 200.
        return maxInterval == 0 ? handleWidth() : handleWidth() + trackWidth() * ms / maxInterval;
    }

    private long msAt(float x) {
        // Inverse of xOf, clamped to 0..1 so a finger past either end gives 0 or maxInterval; e.g.
        // x 110 gives (110 − 20) / 360 = 0.25, which is 2 500 ms.
        float fraction = Math.max(0f, Math.min(1f, (x - handleWidth()) / trackWidth()));
        return (long) (fraction * maxInterval);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tie, as when both handles sit at the same place, picks the left one.
                draggingLeft = Math.abs(x - xOf(leftSlideSecond)) <= Math.abs(x - xOf(rightSlideSecond));
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft) {
                    // Clamping to the other handle lets the handles meet but never cross, so left
                    // ≤ right holds.
                    leftSlideSecond = Math.min(msAt(x), rightSlideSecond);
                } else {
                    rightSlideSecond = Math.max(msAt(x), leftSlideSecond);
                }
                invalidate();
                if (listener != null) {
                    listener.onSectionChange(leftSlideSecond, rightSlideSecond);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reports the finished gesture as a click, which accessibility services and
                    // any click listener then see.
                    performClick();
                }
                return true;
            default:
                // Other actions, such as a cancel, leave the span as last set.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Each frame is stretched into an equal slot, whatever its aspect ratio.
        float frameWidth = trackWidth() / FRAMES;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.video_track));
        // Drawing order matters: track, then frames, then the span colour over them, then the
        // handles on top.
        canvas.drawRect(handleWidth(), top, handleWidth() + trackWidth(), bottom, paint);
        for (int i = 0; i < FRAMES; i++) {
            if (frames[i] != null) {
                float left = handleWidth() + i * frameWidth;
                canvas.drawBitmap(frames[i], null, new RectF(left, top, left + frameWidth, bottom), null);
            }
        }
        float left = xOf(leftSlideSecond);
        float right = xOf(rightSlideSecond);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.video_range));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.video_handle));
        // The handles are drawn outside the span, into the reserved margins at the ends, so they
        // stay visible even when the span is empty.
        canvas.drawRect(left - handleWidth(), top, left, bottom, paint);
        canvas.drawRect(right, top, right + handleWidth(), bottom, paint);
    }
}
