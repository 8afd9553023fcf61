// Stands in for the FFmpegCommand library's com.coder.ffmpeg.jni.FFmpegCommand (not served): runs
// Debian's `ffmpeg` in a child process instead of the JNI library.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * Runs the command in the calling thread (every screen calls it from a background coroutine)
     * and reports there: onStart, onProgress while ffmpeg runs, then onComplete on exit code 0 or
     * onError with the exit code and ffmpeg's last output line.
     */
    public static void runCmd(String[] cmd, CommonCallBack callBack) {
        callBack.onStart();
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        if (!"ffmpeg".equals(cmd[0])) args.add(0, "ffmpeg");
        String lastLine = "";
        int code;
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
                lastLine = line.toString();
                line.setLength(0);
                Matcher m = DURATION.matcher(lastLine);
                if (duration == 0 && m.find()) duration = millis(m);
                m = TIME.matcher(lastLine);
                if (duration > 0 && m.find()) {
                    long time = millis(m);
                    callBack.onProgress((int) Math.min(100, time * 100 / duration), time);
                }
            }
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            lastLine = e.toString();
            code = -1;
        }
        if (code == 0) {
            callBack.onComplete();
        } else {
            callBack.onError(code, lastLine);
        }
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}
