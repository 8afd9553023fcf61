// Stands in for FFmpegAndroid's native bridge com.frank.ffmpeg.FFmpegCmd (not served): runs Debian's
// `ffmpeg` in a child process instead of the JNI library.
package com.frank.ffmpeg;

import com.frank.ffmpeg.f.FFmpegCallback;
import com.frank.ffmpeg.g.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static void execute(String[] cmd, FFmpegCallback callback) {
        execute(Collections.singletonList(cmd), callback);
    }

    /**
     * Runs the commands one after another on a worker thread: onBegin first, progress while each
     * runs, and one onEnd after the last (or the first failing) command, with ffmpeg's exit code
     * (0 on success) and its last output line on failure.
     */
    public static void execute(List<String[]> cmds, FFmpegCallback callback) {
        ThreadUtil.runOnSingleThread(() -> {
            callback.onBegin();
            int code = 0;
            String[] lastLine = {null};
            for (String[] cmd : cmds) {
                code = run(cmd, callback, lastLine);
                if (code != 0) break;
            }
            callback.onEnd(code, code == 0 ? null : lastLine[0]);
        }).shutdown();
    }

    /** Runs one command in the calling thread; returns ffmpeg's exit code, its last line in lastLine[0]. */
    public static int run(String[] cmd, FFmpegCallback callback, String[] lastLine) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        if (!"ffmpeg".equals(cmd[0])) args.add(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            Reader reader = new InputStreamReader(process.getInputStream());
            StringBuilder line = new StringBuilder();
            long duration = 0;
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) continue;
                lastLine[0] = line.toString();
                line.setLength(0);
                Matcher m = DURATION.matcher(lastLine[0]);
                if (duration == 0 && m.find()) duration = millis(m);
                m = TIME.matcher(lastLine[0]);
                if (duration > 0 && m.find()) {
                    callback.onProgress((int) Math.min(100, millis(m) * 100 / duration), (int) duration);
                }
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            lastLine[0] = e.toString();
            return -1;
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}
