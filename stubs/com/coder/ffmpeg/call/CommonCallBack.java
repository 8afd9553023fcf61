// Stands in for the FFmpegCommand library's com.coder.ffmpeg.call.CommonCallBack (not served).
// A class with empty bodies: the screens extend it with CommonCallBack(), override some of the
// methods and call super on others.
package com.coder.ffmpeg.call;

public abstract class CommonCallBack {
    public void onStart() {
    }

    /** progress in percent, pts the time reached in the output in ms. */
    public void onProgress(int progress, long pts) {
    }

    public void onComplete() {
    }

    public void onError(int errorCode, String errorMsg) {
    }

    public void onCancel() {
    }
}
