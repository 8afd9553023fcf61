/*
 * Builds ffmpeg argument arrays for audio jobs. Each method formats one command string that starts
 * with "ffmpeg" and splits it on single spaces. Because of that split, a path that contains a
 * space becomes several arguments, so inputs and outputs must be space-free paths. An out-of-range
 * tempo throws, and an empty concat list yields null instead of an array.
 */
package com.frank.ffmpeg.g;

import java.util.List;
import java.util.Locale;

/**
 * Description: FFmpeg命令构建
 */
public class FFmpegCommandBuilder {

    /**
     * 调整音频速度，范围0.5到2
     *
     * @param inPath
     * @param outPath
     * @param tempo
     * @return
     */
    public static String[] buildTempoCommand(String inPath, String outPath, float tempo) {
        // The range is inclusive: 0.5 and 2 pass, while 0.49 throws IllegalArgumentException.
        if (tempo > 2 || tempo < 0.5) {
            throw new IllegalArgumentException("audio speed range is from 0.5 to 2");
        }
        // Locale.US keeps the decimal point as '.', so a tempo of 1.5 becomes atempo=1.50 whatever
        // the device locale.
        String cmd = String.format(Locale.US, "ffmpeg -i %s -filter_complex atempo=%.2f %s",
                inPath, tempo, outPath
        );
        return cmd.split(" ");
    }

    /**
     * 使用concat协议拼接音频
     */
    public static String[] buildConcatCommand(List<String> concatFilePathList, String outputFilePath) {
        // Null or empty input returns null rather than an empty array, so callers must check the
        // result before executing it.
        if (concatFilePathList == null || concatFilePathList.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder("concat:");
        for (String concatFilePath : concatFilePathList) {
            sb.append(concatFilePath).append("|");
        }
        // Removes the trailing '|', so the list [a.mp3, b.mp3] gives concat:a.mp3|b.mp3 as a
        // single input.
        String cmd = sb.substring(0, sb.length() - 1);
        cmd = String.format("ffmpeg -i %s -acodec copy %s", cmd, outputFilePath);
        return cmd.split(" ");
    }

    /**
     * 剪切音频
     */
    public static String[] buildTrimCommand(String inputFilePath, int startSecond, int durationSecond, String outputFilePath) {
        // -ss and -t come before -i, so they apply to the input. Both are whole seconds: a start
        // of 5 and a duration of 10 keeps 0:05 to 0:15. Audio is stream-copied, and -vn drops any
        // video.
        String cmd = String.format(Locale.getDefault(), "ffmpeg -ss %d -accurate_seek -t %d -i %s -acodec copy -vn %s",
                startSecond, durationSecond, inputFilePath, outputFilePath);
        return cmd.split(" ");
    }

    /**
     * 提取音频
     */
    public static String[] buildExtractAudioCommand(String inputFilePath, String outputFilePath) {
        String cmd = String.format("ffmpeg -i %s -acodec copy -vn %s", inputFilePath, outputFilePath);
        return cmd.split(" ");
    }

    /**
     * 混音，时长以第一个输入为准
     */
    public static String[] buildMixCommand(String inputFilePath1, String inputFilePath2, String outputFilePath) {
        // duration=first makes the mix as long as the first input. -strict -2 permits ffmpeg's
        // experimental encoders for the output format.
        String cmd = String.format("ffmpeg -i %s -i %s -filter_complex amix=inputs=2:duration=first -strict -2 %s",
                inputFilePath1, inputFilePath2, outputFilePath
        );
        return cmd.split(" ");
    }

    /**
     * ffmpeg -i input.wav output.mp3
     * 格式转换，输出格式由输出文件后缀决定
     */
    public static String[] buildConvertCommand(String inputFilePath, String outputFilePath) {
        String cmd = String.format("ffmpeg -i %s %s",
                inputFilePath, outputFilePath
        );
        return cmd.split(" ");
    }

}
