package com.frank.ffmpeg.f;

public interface PositionCallback {
    /**
     * A separate type from the other callbacks, so implementations aren't interchangeable.
     */
    void onPosition(int position);
}
