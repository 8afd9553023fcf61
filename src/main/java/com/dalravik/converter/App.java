package com.dalravik.converter;

import com.frank.ffmpeg.FFmpegApplication;

import java.io.File;

/**
 * The manifest's application: FFmpegApplication's start-up runs for it, and it adds the output
 * directories the screens write to (each returned without a trailing slash, and created).
 */
public class App extends FFmpegApplication {

    public static App getContext() {
        return (App) getInstance();
    }

    private String dir(String name) {
        File dir = getExternalFilesDir(name);
        dir.mkdirs();
        return dir.getPath();
    }

    public String getOutputDir() {
        return dir("output");
    }

    public String getSavePath() {
        return dir("save");
    }

    public String getSaveDir() {
        return dir("save");
    }

    public String getVideoDir() {
        return dir("video");
    }

    public String getGifDir() {
        return dir("gif");
    }
}
