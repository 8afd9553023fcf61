/*
 * Runs ffmpeg commands through FFmpegCmd.execute and turns each callback event into a message on
 * the given Handler. onBegin posts 9012. onProgress posts 1002 with progress as arg1 and duration
 * as arg2. onEnd posts 2012 or 1112, chosen by the success field rather than by retCode. The
 * single-command and command-list paths use the same message codes, so one handler can serve both.
 */
package com.frank.ffmpeg.d;

import android.os.Handler;
import android.util.Log;

import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.f.FFmpegCallback;

import java.util.List;

/**
 * Description: ffmpeg命令的执行类
 */
public class FFmpegRunner {
    private Handler handler;
    /**
     * The only input to the 2012 or 1112 choice in both onEnd callbacks; retCode and errMsg are
     * not read.
     */
    private boolean success = false;
    private static final String TAG = "a";

    public FFmpegRunner(Handler handler) {
        this.handler = handler;
    }

    /**
     * 执行单条ffmpeg命令
     *
     * @param params
     */
    public void executeCommand(String[] params) {
        // A null command posts no message at all, so the handler sees neither a begin nor an end
        // for this call.
        if (params == null) {
            return;
        }
        FFmpegCmd.execute(params, new FFmpegCallback() {
            @Override
            public void onProgress(int progress, int duration) {
                Log.i("FFmpegApplication", "handle onProgress...");
                // Progress and duration travel as the message's arg1 and arg2 integers, with no
                // object attached.
                handler.obtainMessage(1002, progress, duration).sendToTarget();
            }

            @Override
            public void onEnd(int retCode, String errMsg) {
                Log.i("FFmpegApplication", "handle onEnd...");
                if (success) {
                    handler.obtainMessage(2012).sendToTarget();
                } else {
                    handler.obtainMessage(1112).sendToTarget();
                }
            }

            @Override
            public void onBegin() {
                Log.i("FFmpegApplication", "handle onBegin...");
                handler.obtainMessage(9012).sendToTarget();
            }
        });
    }

    /**
     * 执行多条ffmpeg命令
     *
     * @param cmdList
     */
    public void executeCommands(List<String[]> cmdList) {
        if (cmdList == null) {
            return;
        }
        // One callback object is passed for the whole list. Its messages match executeCommand's,
        // so a receiver cannot tell which method started the run.
        FFmpegCmd.execute(cmdList, new FFmpegCallback() {
            @Override
            public void onProgress(int progress, int duration) {
                handler.obtainMessage(1002, progress, duration).sendToTarget();
            }

            @Override
            public void onEnd(int retCode, String errMsg) {
                Log.i(TAG, "handle onEnd...");
                if (success) {
                    handler.obtainMessage(2012).sendToTarget();
                } else {
                    handler.obtainMessage(1112).sendToTarget();
                }
            }

            @Override
            public void onBegin() {
                Log.i(TAG, "handle onBegin...");
                handler.obtainMessage(9012).sendToTarget();
            }
        });
    }

}
