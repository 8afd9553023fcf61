package com.dalravik.converter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test media made with Debian's ffmpeg, registered with Robolectric's MediaPlayer, and waiting helpers. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A sine tone of the given length; the file name's extension picks the format. */
    public static File audio(File dir, String name, double seconds) {
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return register(file);
    }

    /** A 320x240, 10 fps test picture with a tone. */
    public static File video(File dir, String name, double seconds) {
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", file.getPath());
        return register(file);
    }

    /** Lets Robolectric's MediaPlayer open the file, with its real duration. */
    public static File register(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (duration(file) * 1000), 0));
        return file;
    }

    public static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The duration of the file's first stream of a type: "v" for the picture, "a" for the sound. */
    public static double duration(File file, String type) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", type + ":0", "-show_entries",
                "stream=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    /** One ffprobe value, e.g. probe(f, "format=format_name") or probe(f, "stream=width"). */
    public static String probe(File file, String entry) {
        String out = run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file.getPath());
        return out.trim().split("\n")[0].replaceAll(",+$", "");
    }

    /** Runs the main looper until the condition holds, for background work that posts back to it. */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(new ArrayList<>(Arrays.asList(command))).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new AssertionError(List.of(command) + ": " + out);
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
