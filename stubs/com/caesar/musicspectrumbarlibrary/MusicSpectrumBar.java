// Stands in for MusicSpectrumBar's com.caesar.musicspectrumbarlibrary.MusicSpectrumBar (not served):
// a row of bars, those before the current progress drawn in the played colour.
package com.caesar.musicspectrumbarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicSpectrumBar extends View {
    private static final int BARS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    public MusicSpectrumBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** progress in percent, 0 to 100. */
    public void setCurrent(int progress) {
        current = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (float) getWidth() / BARS;
        for (int i = 0; i < BARS; i++) {
            // Fixed bar heights between 30% and 100% of the view, like a spectrum.
            float height = getHeight() * (0.3f + 0.7f * Math.abs((float) Math.sin(i * 0.7)));
            paint.setColor(i * 100 < current * BARS ? Color.parseColor("#FF9800") : Color.LTGRAY);
            canvas.drawRect(i * step + step / 4, (getHeight() - height) / 2, (i + 1) * step - step / 4,
                    (getHeight() + height) / 2, paint);
        }
    }
}
