/*
 * Checks, without opening any screen, the helpers the com.frank.ffmpeg screens build on. These are
 * FFmpegCommandBuilder's argument arrays, the duration and size text of MediaTextUtil and
 * FileUtil, SeekBarPressure's mapping from thumb position to whole seconds, and
 * MediaDurationUtil's release of its MediaPlayer. drag is public so that FrankScreensTest can move
 * a cut screen's thumbs the same way. The tempo test changes the default Locale and sets it back
 * to US in a finally block.
 */
package com.frank.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.frank.ffmpeg.g.FFmpegCommandBuilder;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.g.MediaDurationUtil;
import com.frank.ffmpeg.g.MediaTextUtil;
import com.frank.ffmpeg.view.SeekBarPressure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The rules the com.frank.ffmpeg screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrankRulesTest {

    /**
     * Lays the bar out 108 px wide (8 px thumbs, a 100 px track) unless it is already, drags from
     * fromX to toX and draws it, which is when the bar works out its marks.
     */
    public static void drag(SeekBarPressure bar, float fromX, float toX) {
        // Measuring only when the width differs spares a bar that is already 108 px wide. That
        // width, with 8 px thumbs, leaves a 100 px track from x 4 to x 104, which is the frame the
        // tests' x values are computed in.
        if (bar.getMeasuredWidth() != 108) bar.measure(MeasureSpec.makeMeasureSpec(108, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 50, 0));
        // Drawing onto a 108 by 200 bitmap is what makes the bar compute its marks, so seek start
        // and end are read only after this call.
        bar.draw(new Canvas(Bitmap.createBitmap(108, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void commandsAreArgumentListsForFfmpeg() {
        // The builder returns a ready argument array starting with "ffmpeg"; the other cases are
        // joined with spaces only to compare them in one string.
        assertArrayEquals(new String[]{"ffmpeg", "-i", "in.mp3", "out.wav"}, FFmpegCommandBuilder.buildConvertCommand("in.mp3", "out.wav"));
        assertEquals("ffmpeg -ss 3 -accurate_seek -t 7 -i in.mp3 -acodec copy -vn out.mp3",
                String.join(" ", FFmpegCommandBuilder.buildTrimCommand("in.mp3", 3, 7, "out.mp3")));
        assertEquals("ffmpeg -i v.mp4 -acodec copy -vn a.aac", String.join(" ", FFmpegCommandBuilder.buildExtractAudioCommand("v.mp4", "a.aac")));
        assertEquals("ffmpeg -i a.mp3 -i bg.mp3 -filter_complex amix=inputs=2:duration=first -strict -2 o.mp3",
                String.join(" ", FFmpegCommandBuilder.buildMixCommand("a.mp3", "bg.mp3", "o.mp3")));
        assertEquals("ffmpeg -i concat:a.mp3|b.mp3 -acodec copy o.mp3",
                String.join(" ", FFmpegCommandBuilder.buildConcatCommand(Arrays.asList("a.mp3", "b.mp3"), "o.mp3")));
        // An empty or null input list gives null instead of an array.
        assertNull(FFmpegCommandBuilder.buildConcatCommand(Collections.emptyList(), "o.mp3"));
        assertNull(FFmpegCommandBuilder.buildConcatCommand(null, "o.mp3"));
    }

    @Test
    public void tempoStaysBetweenHalfAndDoubleAndUsesADecimalPoint() {
        // The German locale writes decimals with a comma, so these checks pass only if the tempo
        // is always written with a point; index 4 is the atempo argument.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("atempo=0.50", FFmpegCommandBuilder.buildTempoCommand("a", "b", 0.5f)[4]);
            assertEquals("atempo=2.00", FFmpegCommandBuilder.buildTempoCommand("a", "b", 2f)[4]);
        } finally {
            // Restores US rather than whatever locale the JVM started with.
            Locale.setDefault(Locale.US);
        }
        // Values just outside 0.5 to 2.0 must throw IllegalArgumentException; reaching fail means
        // nothing was thrown.
        for (float tempo : new float[]{0.49f, 2.01f}) {
            try {
                FFmpegCommandBuilder.buildTempoCommand("a", "b", tempo);
                fail("tempo " + tempo);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void durationsAndSizesAreFormatted() {
        assertEquals("00:00", MediaTextUtil.formatDuration(0));
        assertEquals("02:05", MediaTextUtil.formatDuration(125));
        // Minutes are never folded into hours: 3725 s is 62 min 5 s, shown as 62:05.
        assertEquals("62:05", MediaTextUtil.formatDuration(3725));
        assertEquals("0B", FileUtil.formatFileSize(0));
        // Zero is "0B" with no decimals, while other sizes keep two; 1536 bytes is 1536 / 1024 =
        // 1.5, shown as 1.50KB.
        assertEquals("512.00B", FileUtil.formatFileSize(512));
        assertEquals("1.50KB", FileUtil.formatFileSize(1536));
        // 2L << 20 is 2 × 1,048,576 bytes and 3L << 30 is 3 × 1,073,741,824 bytes.
        assertEquals("2.00MB", FileUtil.formatFileSize(2L << 20));
        assertEquals("3.00GB", FileUtil.formatFileSize(3L << 30));
    }

    @Test
    public void fileExtensionKeepsTheDotAndNeedsOne() {
        // The dot in the folder name a.b does not count; only the file name's extension is
        // returned, dot included.
        assertEquals(".mp3", FileUtil.getFileExtension("/a.b/song.mp3"));
        assertNull(FileUtil.getFileExtension("song"));
        assertNull(FileUtil.getFileExtension(""));
    }

    @Test
    public void seekBarThumbsMapToWholeSecondsOfTheRange() {
        // High is 10 s over the 100 px track, so each second is 10 px, and the low thumb sits at x
        // 4 + 25 = 29.
        SeekBarPressure bar = new SeekBarPressure(RuntimeEnvironment.getApplication());
        bar.setProgressHigh(10);
        bar.setProgressLow(2.5);
        // x 200 lies beyond the 108 px bar, so this drag only lays out and draws the bar; the low
        // value 2.5 is reported truncated to 2.
        drag(bar, 200, 200);
        assertEquals(2, bar.getSeekStart());
        assertEquals(10, bar.getSeekEnd());

        // The high thumb sits at the track end, x 104; moving it to 54 puts it 50 of 100 px in,
        // half of 10 s, so 5.
        drag(bar, 104, 54);
        assertEquals(5, bar.getSeekEnd());

        // The low thumb pushes the high one along.
        drag(bar, 29, 80);
        // The low thumb moves from 29 to 80, which is 76 px in, 7.6 s, reported as 7; the high
        // thumb, at 5, is pushed up to the same mark.
        assertEquals(7, bar.getSeekStart());
        assertEquals(7, bar.getSeekEnd());

        // A file shorter than a second has an empty range.
        bar.setProgressHigh(0);
        // With both ends 0 the bar still lays out and draws, and the end reads 0.
        bar.setProgressLow(0);
        drag(bar, 200, 200);
        assertEquals(0, bar.getSeekEnd());
    }

    @Test
    public void durationReaderReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects the shadow of each MediaPlayer created, so the failing call's
        // player is checked as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The IOException is thrown when /b.mp3 is set as the source, and the reader returns 0
        // instead of passing it on.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/b.mp3"), new IOException("unreadable"));
        assertEquals(3000, MediaDurationUtil.getAudioDuration("/a.mp3"));
        assertEquals(0, MediaDurationUtil.getAudioDuration("/b.mp3"));
        // One player per call, and both must end in END, the released state.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
