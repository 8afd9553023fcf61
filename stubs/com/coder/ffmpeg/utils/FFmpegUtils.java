// Stands in for the FFmpegCommand library's com.coder.ffmpeg.utils.FFmpegUtils (not served): builds
// the ffmpeg commands the screens hand to FFmpegCommand.runCmd, from the arguments they pass.
package com.coder.ffmpeg.utils;

import java.util.Locale;

public class FFmpegUtils {

    /** Format from the output's extension. */
    public static String[] transformAudio(String src, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, target};
    }

    /** Format from the output's extension. */
    public static String[] transformVideo(String src, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, target};
    }

    public static String[] extractAudio(String src, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vn", target};
    }

    /** start and end are ffmpeg time values (e.g. "00:15"); end is a position, not a length. */
    public static String[] cutAudio(String src, String start, String end, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-vn", "-ss", start, "-to", end, target};
    }

    /** startMs and endMs are positions in milliseconds. */
    public static String[] cutAudio(String src, int startMs, int endMs, String target) {
        return cutAudio(src, seconds(startMs), seconds(endMs), target);
    }

    /** The second file's audio after the first's. */
    public static String[] concatAudio(String first, String second, String target) {
        return new String[]{"ffmpeg", "-y", "-i", first, "-i", second,
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", target};
    }

    /** Both files played together, as long as the longer one. */
    public static String[] mixAudio(String first, String second, String target) {
        return new String[]{"ffmpeg", "-y", "-i", first, "-i", second,
                "-filter_complex", "amix=inputs=2:duration=longest", target};
    }

    /** startSecond and endSecond are positions in whole seconds. */
    public static String[] video2Gif(String src, int startSecond, int endSecond, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-ss", String.valueOf(startSecond),
                "-to", String.valueOf(endSecond), target};
    }

    /** startSecond and endSecond are positions in whole seconds. */
    public static String[] cutVideo(String src, int startSecond, int endSecond, String target) {
        return new String[]{"ffmpeg", "-y", "-i", src, "-ss", String.valueOf(startSecond),
                "-to", String.valueOf(endSecond), target};
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
