// Stands in for com.jaygoo.widget.SeekBar of JayGoo's RangeSeekBar library (not served): the thumb
// of a RangeSeekBar, read by SpspeedActivity as sb_speed.leftSeekBar.progress.
package com.jaygoo.widget;

public class SeekBar {

    float progress;

    public float getProgress() {
        return progress;
    }
}
