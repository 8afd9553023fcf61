// Stands in for the FFmpegCommand library's com.coder.ffmpeg.jni.FFmpegCommand (not served): runs
// Debian's `ffmpeg` in a child process instead of the JNI library, through the FFmpegCmd stand-in's runner.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.f.FFmpegCallback;

public class FFmpegCommand {
    /**
     * Runs the command in the calling thread (every screen calls it from a background coroutine)
     * and reports there: onStart, onProgress while ffmpeg runs, then onComplete on exit code 0 or
     * onError with the exit code and ffmpeg's last output line.
     */
    public static void runCmd(String[] cmd, CommonCallBack callBack) {
        callBack.onStart();
        String[] lastLine = {""};
        int code = FFmpegCmd.run(cmd, new FFmpegCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(int progress, int duration) {
                callBack.onProgress(progress, (long) progress * duration / 100);
            }

            @Override
            public void onEnd(int resultCode, String failReason) {
            }
        }, lastLine);
        if (code == 0) {
            callBack.onComplete();
        } else {
            callBack.onError(code, lastLine[0]);
        }
    }
}
