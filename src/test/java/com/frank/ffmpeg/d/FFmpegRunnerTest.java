/*
 * Robolectric tests of FFmpegRunner, which runs real ffmpeg commands and posts message codes to a
 * main-looper Handler whose callback records each msg.what in messages. Each test waits for 1112,
 * the end message, then checks the output file and the order of codes.
 */
package com.frank.ffmpeg.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dalravik.converter.TestMedia;
import com.frank.ffmpeg.g.FFmpegCommandBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The older screens' exports: ffmpeg runs and reports begin, progress and one end to the screen's handler. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Integer> messages = new ArrayList<>();
    private final FFmpegRunner runner = new FFmpegRunner(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));

    @Test
    public void commandsRunInOrderAndEndOnceAfterTheLast() throws Exception {
        File in = TestMedia.audio(tmp.getRoot(), "a.mp3", 3.0);
        File wav = new File(tmp.getRoot(), "b.wav");
        File fast = new File(tmp.getRoot(), "c.mp3");
        runner.executeCommands(Arrays.asList(
                FFmpegCommandBuilder.buildConvertCommand(in.getPath(), wav.getPath()),
                FFmpegCommandBuilder.buildTempoCommand(wav.getPath(), fast.getPath(), 2f)));
        TestMedia.await(() -> messages.contains(1112), 30000);
        // A 3.0 s input at tempo 2 should give 1.5 s, within 0.1 s.
        assertEquals(1.5, TestMedia.duration(fast), 0.1);
        Thread.sleep(300);
        // Idling delivers any messages still queued on the main looper, so a second end message
        // would show up in the frequency check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9012, (int) messages.get(0));
        assertTrue(messages.contains(1002));
        assertEquals(1112, (int) messages.get(messages.size() - 1));
        // Two commands still end only once, after the last.
        assertEquals(1, Collections.frequency(messages, 1112));
    }

    @Test
    public void failedCommandStillEndsSoTheScreenHidesItsProgress() {
        File out = new File(tmp.getRoot(), "out.mp3");
        runner.executeCommand(FFmpegCommandBuilder.buildConvertCommand(new File(tmp.getRoot(), "none.mp3").getPath(), out.getPath()));
        TestMedia.await(() -> messages.contains(1112), 30000);
        // The missing input fails the first command, so no progress is reported between the first
        // message and the end.
        assertEquals(Arrays.asList(9012, 1112), messages);
        assertFalse(out.exists());
    }
}
