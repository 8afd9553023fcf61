/*
 * Drives each audio tool screen under Robolectric with real files made by TestMedia, then checks
 * the written files with ffprobe. Each test opens a screen with the intent extras that
 * MainActivity passes, then acts through clicks, handle drags and picker results. It then polls
 * with TestMedia.await until a save-path label shows an absolute path, because the work finishes
 * on the main looper later. setUp gives each test a fresh temporary external directory, clears
 * FileProvider's static root cache and grants all-files access, so earlier tests leave no state
 * behind.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dalravik.converter.App;
import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.entity.MediaModel;
import com.dalravik.converter.util.TimeFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The audio tools: format conversion, cut, join and mix, each run as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so generated media never
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // FileProvider keeps the roots it found first (an earlier test's temp dirs) in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The user has given the app all-files access (Environment reads it from the first external dir).
        ShadowEnvironment.addExternalDir(new File(dir, "sdcard").getPath());
        // The permission is granted on the application's shadow, so a permission check from any
        // screen sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static MediaModel model(File file, long ms) {
        return new MediaModel(file.getPath(), file.getName(), ms);
    }

    private static MediaModel model(File file) {
        // ffprobe reports seconds, which are converted to whole milliseconds by truncation; a 2.04
        // s file gives 2040 ms.
        return model(file, (long) (TestMedia.duration(file) * 1000));
    }

    private static ArrayList<MediaModel> models(MediaModel... list) {
        // A mutable ArrayList is returned because putParcelableArrayListExtra only accepts
        // ArrayList.
        return new ArrayList<>(Arrays.asList(list));
    }

    /** A file named like audio that ffmpeg cannot read; the player is told it lasts 3 s. */
    private MediaModel broken(String name) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), "not audio");
        // The player is told the length, so the screen opens normally and the failure only shows
        // once ffmpeg reads the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return model(file, 3000);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setup() runs create, start and resume, so the returned screen is already laid out and
        // handles have their positions.
        return Robolectric.buildActivity(screen, extras).setup().get();
    }

    /** A finger put down on the handle and moved dx pixels. */
    private static void drag(View handle, float dx) {
        // The finger goes down at x=0 and moves to x=dx with no ACTION_UP, so the handle moves by
        // dx from wherever it stood; two drags add up.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, 10, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for "保存地址：path" in the view and returns the file. */
    private static File savedFile(Activity activity, int id) {
        // Requiring "/" right after the label waits for an actual path, not just the label text,
        // and 30 s covers ffmpeg in the background.
        TestMedia.await(() -> text(activity, id).startsWith("保存地址：/"), 30000);
        return new File(text(activity, id).substring("保存地址：".length()));
    }

    private static String[] outputs() {
        String[] names = new File(App.getContext().getOutputDir()).list();
        // File.list() gives no order, so sorting keeps results comparable between runs.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void formatConversionWritesTheChosenFormatAndCopiesThePath() {
        File a = TestMedia.audio(dir, "a.mp3", 2.0);
        YpgszhActivity screen = open(YpgszhActivity.class, new Intent().putParcelableArrayListExtra("paths", models(model(a))));

        screen.findViewById(R.id.do_format).performClick();
        // The format choice is a popup list; position 6 is the entry the label then shows as flac.
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 6, 6);
        assertEquals("flac", text(screen, R.id.do_format));
        screen.findViewById(R.id.start_yape).performClick();

        File out = savedFile(screen, R.id.export_path);
        assertEquals(App.getContext().getOutputDir(), out.getParent());
        assertTrue(out.getName().endsWith(".flac"));
        // format_name is read from the container, so it proves the data really is FLAC and not
        // just a file with that name.
        assertEquals("flac", TestMedia.probe(out, "format=format_name"));
        assertEquals(2.0, TestMedia.duration(out), 0.1);
        assertTrue(ShadowToast.showedToast("转换成功"));

        screen.findViewById(R.id.export_path).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the path label copies the full output path to the clipboard as the first clip
        // item.
        assertEquals(out.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Depth-first search for the first ListView inside the popup's content, which may wrap the
     * list in other layouts; returns null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void formatConversionGoesOnPastAFileThatFails() throws Exception {
        MediaModel bad = broken("bad.mp3");
        File good = TestMedia.audio(dir, "good.wav", 1.0);
        // The unreadable file comes first, so the batch has to get past a failure to reach the
        // good one.
        YpgszhActivity screen = open(YpgszhActivity.class, new Intent().putParcelableArrayListExtra("paths", models(bad, model(good))));
        screen.findViewById(R.id.start_yape).performClick();

        File out = savedFile(screen, R.id.export_path);
        assertTrue(ShadowToast.showedToast("格式不支持"));
        // No format was picked, so the 1 s WAV input comes out as MP3, the screen's default.
        assertEquals("mp3", TestMedia.probe(out, "format=format_name"));
        assertEquals(1.0, TestMedia.duration(out), 0.1);
    }

    @Test
    public void formatConversionWritesWaveAndMpeg4Audio() {
        File a = TestMedia.audio(dir, "a.mp3", 1.0);
        // Each row holds a popup position, the expected file extension and the codec ffprobe
        // should report: position 1 gives wav with pcm_s16le, position 3 gives m4a with aac.
        String[][] entries = {{"1", "wav", "pcm_s16le"}, {"3", "m4a", "aac"}};
        for (String[] entry : entries) {
            // A fresh screen for each format keeps the earlier choice and its output label out of
            // the next run.
            YpgszhActivity screen = open(YpgszhActivity.class, new Intent().putParcelableArrayListExtra("paths", models(model(a))));
            screen.findViewById(R.id.do_format).performClick();
            int position = Integer.parseInt(entry[0]);
            findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
            assertEquals(entry[1], text(screen, R.id.do_format));
            screen.findViewById(R.id.start_yape).performClick();

            File out = savedFile(screen, R.id.export_path);
            assertTrue(out.getName().endsWith("." + entry[1]));
            assertEquals(entry[2], TestMedia.probe(out, "stream=codec_name"));
            assertEquals(1.0, TestMedia.duration(out), 0.1);
        }
    }

    @Test
    public void formatConversionEndsWhenASmallerSelectionReplacesTheBatch() {
        File a = TestMedia.audio(dir, "a.mp3", 0.5);
        File b = TestMedia.audio(dir, "b.mp3", 60.0);
        // A 0.5 s, a 60 s and again a 0.5 s file; the long middle file keeps the batch busy while
        // the selection changes.
        YpgszhActivity screen = open(YpgszhActivity.class, new Intent().putParcelableArrayListExtra("paths", models(model(a), model(b), model(a))));
        screen.findViewById(R.id.start_yape).performClick();
        // The second file is being converted when the user picks a single new file.
        TestMedia.await(() -> outputs().length == 2, 30000);
        screen.findViewById(R.id.do_choose).performClick();
        // The picker intent is matched back to the screen so the new single-file selection arrives
        // as a real result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("pickerMedia", models(model(a))));
        assertEquals(1, screen.getMediaList().size());

        File out = savedFile(screen, R.id.export_path);
        // The saved file lasts 60 s, so the reported path comes from the second file of the old
        // batch, not from a 0.5 s file.
        assertEquals(60.0, TestMedia.duration(out), 0.2);
    }

    @Test
    public void cutSavesTheSpanBetweenTheHandles() {
        File a = TestMedia.audio(dir, "a.mp3", 4.0);
        YpcjActivity screen = open(YpcjActivity.class, new Intent().putExtra("model", model(a)));
        View right = screen.findViewById(ViewIds.rightHandle);
        // The right handle starts at the track's end, so its x gives the pixel length of the whole
        // track.
        float bound = right.getX();

        drag(screen.findViewById(ViewIds.leftHandle), bound * 0.3f);
        drag(right, -bound * 0.2f);
        // On the 4 s track the left handle sits at 0.3 of the width, which is 1.2 s, shown as
        // 00:00:01. The right one sits at 0.8, which is 3.2 s, shown as 00:00:03; the cut lasts
        // 3.2 − 1.2 = 2.0 s.
        assertEquals(".mp3,00:00:01-00:00:03", text(screen, ViewIds.infoText));
        screen.findViewById(R.id.top_bar_right_text).performClick();

        File out = savedFile(screen, ViewIds.savePathText);
        // Cuts go to the save directory, not to the output directory that format conversion uses.
        assertEquals(App.getContext().getSavePath(), out.getParent());
        assertEquals("mp3", TestMedia.probe(out, "format=format_name"));
        assertEquals(2.0, TestMedia.duration(out), 0.1);
    }

    @Test
    public void cutHandlesMapTheirPositionOntoTheTrackAndStopAtItsEnds() {
        File a = TestMedia.audio(dir, "a.mp3", 4.0);
        YpcjActivity screen = open(YpcjActivity.class, new Intent().putExtra("model", model(a)));
        View left = screen.findViewById(ViewIds.leftHandle);
        View right = screen.findViewById(ViewIds.rightHandle);
        float bound = right.getX();

        drag(left, -50);
        drag(right, 50);
        // Dragging past either end clamps the handles at 0 and at the track end, which map to
        // 00:00:00 and the full 4 s.
        assertEquals(0f, left.getX(), 0f);
        assertEquals(bound, right.getX(), 0f);
        assertEquals(".mp3,00:00:00-00:00:04", text(screen, ViewIds.infoText));

        drag(left, bound * 0.5f);
        // Half the width of the 4 s track maps to 2 s.
        assertEquals(".mp3,00:00:02-00:00:04", text(screen, ViewIds.infoText));
        drag(left, bound);
        // A full-width drag stops the left handle one handle width before the right one, so the
        // two never overlap.
        assertEquals(right.getX() - left.getWidth(), left.getX(), 0f);
    }

    @Test
    public void aFailedCutLeavesNoFileAndSaysSo() throws Exception {
        YpcjActivity screen = open(YpcjActivity.class, new Intent().putExtra("model", broken("bad.mp3")));
        screen.findViewById(R.id.top_bar_right_text).performClick();

        TestMedia.await(() -> ShadowToast.showedToast("资源不支持裁剪"), 30000);
        // A failed cut must leave the save directory empty and must not show an output name in the
        // path label.
        assertEquals(0, new File(App.getContext().getSavePath()).list().length);
        assertFalse(text(screen, ViewIds.savePathText).contains("audio_hb_"));
    }

    @Test
    public void joinAppendsTheSecondTrimmedFileToTheFirst() {
        File a = TestMedia.audio(dir, "a.mp3", 2.0);
        File b = TestMedia.audio(dir, "b.mp3", 3.0);
        YppjActivity screen = open(YppjActivity.class, new Intent().putParcelableArrayListExtra("models", models(model(a), model(b))));
        float bound1 = screen.findViewById(R.id.ivHandler2).getX();
        float bound2 = screen.findViewById(R.id.ivHandler4).getX();

        // The first 2 s track keeps its second half (1.0 s), and the second 3 s track keeps its
        // first half (1.5 s).
        drag(screen.findViewById(R.id.ivHandler1), bound1 * 0.5f);
        drag(screen.findViewById(R.id.ivHandler4), -bound2 * 0.5f);
        screen.findViewById(R.id.viewContainer2).performClick();
        screen.findViewById(R.id.confirm1).performClick();

        File out = savedFile(screen, R.id.saveAddress);
        assertEquals("mp3", TestMedia.probe(out, "format=format_name"));
        // Joined length is 1.0 + 1.5 = 2.5 s.
        assertEquals(1.0 + 1.5, TestMedia.duration(out), 0.15);
        // Exactly one file in the output directory, so no intermediate files are left there.
        assertEquals(1, outputs().length);
    }

    @Test
    public void mixLaysTheTwoFilesOverEachOther() {
        File a = TestMedia.audio(dir, "a.mp3", 2.0);
        File b = TestMedia.audio(dir, "b.mp3", 3.0);
        YphhActivity screen = open(YphhActivity.class, new Intent().putParcelableArrayListExtra("models", models(model(a), model(b))));
        screen.findViewById(ViewIds.tvConfirm).performClick();

        File out = savedFile(screen, ViewIds.tvSavePath);
        assertTrue(out.getName().startsWith("audio_hb3_"));
        assertEquals("mp3", TestMedia.probe(out, "format=format_name"));
        // Mixing 2 s and 3 s tracks lasts as long as the longer one, 3.0 s.
        assertEquals(3.0, TestMedia.duration(out), 0.15);
        assertEquals(1, outputs().length);
    }

    @Test
    public void mixCutsEachTrackToItsHandlesAfterARowIsTapped() {
        File a = TestMedia.audio(dir, "a.mp3", 2.0);
        File b = TestMedia.audio(dir, "b.mp3", 3.0);
        YphhActivity screen = open(YphhActivity.class, new Intent().putParcelableArrayListExtra("models", models(model(a), model(b))));
        drag(screen.findViewById(ViewIds.ivEnd1), -screen.findViewById(ViewIds.ivEnd1).getX() * 0.5f);
        // Each end handle is pulled back by half its start position, which trims the tracks to 1.0
        // s and 1.5 s.
        drag(screen.findViewById(ViewIds.ivEnd2), -screen.findViewById(ViewIds.ivEnd2).getX() * 0.5f);
        screen.findViewById(ViewIds.layoutAudio2).performClick();
        screen.findViewById(ViewIds.tvConfirm).performClick();

        // The mix lasts as long as the longer trimmed track, 1.5 s.
        assertEquals(1.5, TestMedia.duration(savedFile(screen, ViewIds.tvSavePath)), 0.15);
    }

    @Test
    public void joinAndMixReleaseTheirPlayerWhenClosed() throws Exception {
        File a = TestMedia.audio(dir, "a.mp3", 1.0);
        File b = TestMedia.audio(dir, "b.mp3", 1.0);
        for (Class<? extends Activity> type : Arrays.asList(YppjActivity.class, YphhActivity.class)) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, new Intent().putParcelableArrayListExtra("models", models(model(a), model(b)))).setup();
            MediaPlayer player = null;
            // The player is found by its field type; if the screen has several MediaPlayer fields,
            // the last one found is used.
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == MediaPlayer.class) {
                    field.setAccessible(true);
                    player = (MediaPlayer) field.get(controller.get());
                }
            }
            controller.get().finish();
            controller.pause().stop().destroy();
            // END is the state a shadow player reaches after release(), so destroying the screen
            // must release it.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void timeFormatWritesHoursMinutesSecondsAndRanges() {
        // 3723999 ms is 1 h 2 min 3.999 s; fractions of a second are dropped, as in
        // formatTime(999), which gives zeros.
        assertEquals("01:02:03", TimeFormat.format(3723999));
        assertEquals("00:00:00", TimeFormat.formatTime(999));
        assertEquals("00:00:01-00:01:00", TimeFormat.formatRange(TimeFormat.format(1000), TimeFormat.format(60000)));
    }
}
