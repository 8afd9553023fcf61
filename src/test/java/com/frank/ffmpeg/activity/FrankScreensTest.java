/*
 * Opens each com.frank.ffmpeg screen with the intent extras its callers send, and drives it
 * through real ffmpeg work on files that TestMedia writes into a per-test temporary folder. Before
 * each test, the MediaPlayer shadow is told to take every source's length from TestMedia.duration,
 * so players report real lengths. controller builds an intent with an optional filePath extra and
 * runs the screen through setup. saved and records write and read AudioEntityVo rows through
 * LitePal. exported waits for an export's record and checks it against its file. field reads
 * private fields by reflection so tests can inspect players, schedulers and handlers.
 */
package com.frank.ffmpeg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.frank.ffmpeg.FFmpegApplication;
import com.frank.ffmpeg.FrankRulesTest;
import com.frank.ffmpeg.adapter.MyAudioAdapter;
import com.frank.ffmpeg.model.AudioEntityVo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** The com.frank.ffmpeg screens, each opened with the extras its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class FrankScreensTest {

    /**
     * Each test gets a fresh folder for the media it generates, which TemporaryFolder deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Robolectric's MediaPlayer takes every file's length from ffprobe, outputs made during a test included. */
    @Before
    public void mediaInfoFromFfprobe() {
        // The provider runs for every data source a player is given, so outputs written during a
        // test also report their real length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps its path in a private field named dataSource.
                // TestMedia.duration gives seconds, which are cast to whole milliseconds, so 2.0 s
                // becomes 2000.
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(new File((String) path.get(source))) * 1000), 0);
            } catch (ReflectiveOperationException e) {
                // The lambda cannot throw a checked exception, so a missing or inaccessible field
                // fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    private static <T extends Activity> T open(Class<T> screen, File file) {
        return controller(screen, file).get();
    }

    /**
     * With file null no filePath extra is added, which is how the list, settings and merge screens
     * are opened; setup() takes the screen through create, start and resume before returning.
     */
    private static <T extends Activity> ActivityController<T> controller(Class<T> screen, File file) {
        Intent intent = new Intent(FFmpegApplication.getAppContext(), screen);
        if (file != null) intent.putExtra("filePath", file.getPath());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Only fields declared on the screen's own class are found; a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object screen, String name) throws ReflectiveOperationException {
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /**
     * The file need not exist and the time text is fixed at "00:02"; the player release test
     * relies on this for gone.mp3.
     */
    private static AudioEntityVo saved(File file) {
        AudioEntityVo vo = new AudioEntityVo();
        vo.setFilePath(file.getPath());
        vo.setName(file.getName());
        vo.setAudioTime("00:02");
        vo.save();
        return vo;
    }

    private static List<AudioEntityVo> records() {
        return LitePal.findAll(AudioEntityVo.class);
    }

    /** Waits for the export's record, then checks it against its file and the list opened in source mode. */
    private static AudioEntityVo exported(Activity screen, int records, double seconds) {
        // records is the count expected once this export is saved, and the last row, index records
        // - 1, is taken as the export; the wait allows 60 s for ffmpeg.
        TestMedia.await(() -> records().size() == records, 60000);
        AudioEntityVo vo = records().get(records - 1);
        File out = new File(vo.getFilePath());
        assertEquals(out.getName(), vo.getName());
        // Type 1 marks an exported record; its size must equal the file's bytes, and the duration
        // is checked by probing the file and in the record's milliseconds, each within 0.2 s.
        assertEquals(1, vo.getType());
        assertEquals(out.length(), vo.getFileSize());
        assertEquals(seconds, TestMedia.duration(out), 0.2);
        assertEquals(seconds * 1000, vo.getDuration(), 200);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // For AudioTransformActivity the started screen is not checked; every other screen must
        // open AudioSourceActivity with sourceType 1.
        if (!(screen instanceof AudioTransformActivity)) {
            assertEquals(AudioSourceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("sourceType", 0));
        }
        return vo;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static View row(AudioSourceActivity source, int position) {
        // Idling the main looper first lets the list lay out pending rows, so the view holder at
        // position exists.
        shadowOf(Looper.getMainLooper()).idle();
        return source.list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherOpensTheSavedAudioListLoadedOrNot() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return launcher.isFinishing();
        }, 60000);
        assertEquals(AudioSourceActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAudioListPlaysRenamesConvertsDeletesAndOpensSettings() throws Exception {
        // song.mp3 is saved second yet shows at position 0, so the list puts newer records first.
        saved(TestMedia.audio(tmp.getRoot(), "older.mp3", 2.0));
        AudioEntityVo song = saved(TestMedia.audio(tmp.getRoot(), "song.mp3", 2.0));
        AudioSourceActivity source = open(AudioSourceActivity.class, null);
        MyAudioAdapter adapter = (MyAudioAdapter) source.list.getAdapter();
        assertEquals("song.mp3", adapter.getItem(0).getName());

        // The first tap on the play icon starts the item, the second stops it.
        row(source, 0).findViewById(R.id.ivPlay).performClick();
        assertTrue(adapter.getItem(0).isPlaying());
        row(source, 0).findViewById(R.id.ivPlay).performClick();
        assertTrue(!adapter.getItem(0).isPlaying());

        // Tapping the row opens a menu: item 2 renames, item 0 converts and item 3 deletes, as the
        // steps below show.
        row(source, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        // The rename field starts with the name minus its extension; the spaces around " new " are
        // trimmed and .mp3 is added back.
        assertEquals("song", input.getText().toString());
        input.setText(" new ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // song.mp3 was stored second, so its renamed record is at index 1.
        assertEquals("new.mp3", records().get(1).getName());

        row(source, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent convert = shadowOf(source).getNextStartedActivity();
        assertEquals(AudioTransformActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(song.getFilePath(), convert.getStringExtra("filePath"));

        row(source, 0).performClick();
        // Deleting removes the record but leaves the file on disk.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(1, records().size());
        assertTrue(new File(song.getFilePath()).exists());

        // On this screen the top bar's left back item opens settings, and the right icon opens a
        // screen from the com.luck.picture.lib package.
        source.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(source).getNextStartedActivity().getComponent().getClassName());
        source.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertTrue(shadowOf(source).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib"));
    }

    @Test
    public void savedAudioListPlaysOneItemAtATimeAndReleasesItsPlayer() throws Exception {
        saved(TestMedia.audio(tmp.getRoot(), "a.mp3", 2.0));
        saved(TestMedia.audio(tmp.getRoot(), "b.mp3", 2.0));
        // gone.mp3 is never written, yet its record is saved, and the player shadow throws
        // IOException when it is set as a source.
        File gone = new File(tmp.getRoot(), "gone.mp3");
        saved(gone);
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new IOException("no such file"));
        ActivityController<AudioSourceActivity> controller = controller(AudioSourceActivity.class, null);
        AudioSourceActivity source = controller.get();
        MyAudioAdapter adapter = (MyAudioAdapter) source.list.getAdapter();

        // Newest first, position 0 is gone.mp3, 1 is b.mp3 and 2 is a.mp3; starting position 2
        // stops position 1.
        row(source, 1).findViewById(R.id.ivPlay).performClick();
        row(source, 2).findViewById(R.id.ivPlay).performClick();
        assertFalse(adapter.getItem(1).isPlaying());
        assertTrue(adapter.getItem(2).isPlaying());

        // gone.mp3's failing source leaves the item not playing and the screen's mediaPlayer field
        // null.
        row(source, 0).findViewById(R.id.ivPlay).performClick();
        assertFalse(adapter.getItem(0).isPlaying());
        assertNull(field(source, "mediaPlayer"));

        row(source, 2).findViewById(R.id.ivPlay).performClick();
        // Playing a.mp3 again gives a player in STARTED, and destroying the screen must take it to
        // END.
        MediaPlayer player = (MediaPlayer) field(source, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void settingsOpenAboutAndFeedback() {
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting, R.id.tvAbout);
        Intent about = shadowOf(setting).getNextStartedActivity();
        // The about screen is built from the very intent that settings started, and must show
        // V1.7.
        assertEquals("V1.7", ((TextView) Robolectric.buildActivity(AboutActivity.class, about).setup().get()
                .findViewById(R.id.tvVersion)).getText().toString());
        click(setting, R.id.tvFeedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        feedback.etContent.setText("works");
        feedback.etTel.setText("123");
        // Submitting with both fields filled shows the success toast; the concatenation below is
        // empty only if both fields were cleared.
        click(feedback, R.id.btnSubmit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", feedback.etContent.getText().toString() + feedback.etTel.getText());
    }

    @Test
    public void convertWritesTheChosenFormat() {
        AudioTransformActivity transform = open(AudioTransformActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 2.0));
        // wav is chosen before exporting; the output's name and its probed format_name must both
        // be wav, and the screen finishes itself.
        click(transform, R.id.tvWav);
        click(transform, R.id.btnExport);
        AudioEntityVo vo = exported(transform, 1, 2.0);
        assertTrue(vo.getName().endsWith(".wav"));
        assertEquals("wav", TestMedia.probe(new File(vo.getFilePath()), "format=format_name"));
        assertTrue(transform.isFinishing());
    }

    @Test
    public void cutKeepsThePartBetweenTheThumbs() {
        AudioCutActivity cut = open(AudioCutActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 5.0));
        // With a 5 s file the 100 px track is 20 px per second. The low thumb moves from x 4 (0 s)
        // to 44, which is 40 px in, so 2 s, keeping 2 to 5 s for a 3 s export.
        FrankRulesTest.drag(cut.seekBar, 4, 44);
        click(cut, R.id.btnExport);
        exported(cut, 1, 3.0);
    }

    @Test
    public void mergeJoinsTheRecordsChosenInSelectMode() {
        saved(TestMedia.audio(tmp.getRoot(), "a.mp3", 2.0));
        saved(TestMedia.audio(tmp.getRoot(), "b.wav", 1.0));
        AudioConcatActivity concat = open(AudioConcatActivity.class, null);
        // tvAdd starts the list for a result, and that same intent builds a real
        // AudioSourceActivity in select mode.
        click(concat, R.id.tvAdd);
        Intent select = shadowOf(concat).getNextStartedActivityForResult().intent;
        AudioSourceActivity source = Robolectric.buildActivity(AudioSourceActivity.class, select).setup().get();
        row(source, 0).findViewById(R.id.cbSelect).performClick();
        row(source, 1).findViewById(R.id.cbSelect).performClick();
        source.finish();
        // Finishing the list after checking both rows sets its result, which receiveResult hands
        // to the merge screen.
        shadowOf(concat).receiveResult(select, shadowOf(source).getResultCode(), shadowOf(source).getResultIntent());
        click(concat, R.id.btnExport);
        // Two saved records plus the export make 3, and 2 s + 1 s gives 3 s; no file ending in
        // tmp.mp3 may be left in the audio folder.
        exported(concat, 3, 3.0);
        File dir = new File(FFmpegApplication.getInstance().getAudioDir());
        assertEquals(0, dir.list((d, name) -> name.endsWith("tmp.mp3")).length);
    }

    @Test
    public void mergeTimerStopsOnTheNextTapAndOnDestroy() throws Exception {
        ActivityController<AudioConcatActivity> controller = controller(AudioConcatActivity.class, null);
        // Each tap on ivPlay replaces the scheduler field; the earlier scheduler must already be
        // shut down, and the last one by destroy.
        click(controller.get(), R.id.ivPlay);
        ExecutorService first = (ExecutorService) field(controller.get(), "scheduler");
        click(controller.get(), R.id.ivPlay);
        ExecutorService second = (ExecutorService) field(controller.get(), "scheduler");
        assertTrue(first.isShutdown());
        controller.pause().stop().destroy();
        assertTrue(second.isShutdown());
    }

    /**
     * An export whose end arrives after its screen is destroyed, as when the user leaves while it
     * runs, saves and opens nothing. The export starts after destroy, so its end surely comes later.
     */
    @Test
    public void exportEndingAfterTheScreenIsLeftSavesNothing() throws Exception {
        // Two records exist before any screen runs, so a count still at 2 afterwards shows that no
        // export saved anything.
        File audio = TestMedia.audio(tmp.getRoot(), "a.mp3", 3.0);
        AudioEntityVo a = saved(audio);
        AudioEntityVo b = saved(TestMedia.audio(tmp.getRoot(), "b.wav", 1.0));
        // Each row holds the screen class, its input file or null, the button that starts the
        // export, and the name of the handler field that receives its end message.
        Object[][] screens = {
                {AudioExtractActivity.class, TestMedia.video(tmp.getRoot(), "v.mp4", 2.0), R.id.btnConfirm, "messageHandler"},
                {AudioCutActivity.class, audio, R.id.btnExport, "handler"},
                {AudioSpeedActivity.class, audio, R.id.btnExport, "uiHandler"},
                {AudioTransformActivity.class, audio, R.id.btnExport, "handler"},
                {AudioConcatActivity.class, null, R.id.btnExport, "handler"},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = controller((Class<Activity>) screen[0], (File) screen[1]);
            Activity activity = controller.get();
            // The merge screen has no input file, so its list is given as JSON of both records
            // under filePathList with request code 8888.
            if (activity instanceof AudioConcatActivity) {
                ((AudioConcatActivity) activity).onActivityResult(8888, Activity.RESULT_OK,
                        new Intent().putExtra("filePathList", new Gson().toJson(Arrays.asList(a, b))));
            }
            // Destroying before the tap makes sure the export's end can only arrive after the
            // screen is gone.
            controller.pause().stop().destroy();
            click(activity, (Integer) screen[2]);
            Handler handler = (Handler) field(activity, (String) screen[3]);
            // Polls every 20 ms for message code 1112 in the handler's queue, failing after 60 s;
            // its arrival is how the test knows the export ended.
            for (long end = System.currentTimeMillis() + 60000; !handler.hasMessages(1112); Thread.sleep(20)) {
                assertTrue(System.currentTimeMillis() < end);
            }
            // Running the queued message must neither save a record nor start a screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, records().size());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void extractWritesTheVideosAudioTrack() {
        // The 2 s video must give a 2 s export whose stream codec probes as aac.
        AudioExtractActivity extract = open(AudioExtractActivity.class, TestMedia.video(tmp.getRoot(), "v.mp4", 2.0));
        click(extract, R.id.btnConfirm);
        AudioEntityVo vo = exported(extract, 1, 2.0);
        assertEquals("aac", TestMedia.probe(new File(vo.getFilePath()), "stream=codec_name"));
    }

    @Test
    public void mixLaysTheChosenTrackUnderTheAudio() {
        AudioMixMusicActivity mix = open(AudioMixMusicActivity.class, TestMedia.audio(tmp.getRoot(), "voice.mp3", 5.0));
        File dir = new File(FFmpegApplication.getInstance().getAudioDir());
        // Opening the mix screen must already have placed jingsong.mp3 in the audio folder. The
        // wait idles the main looper until exactly one digits-only .mp3 mix exists and the
        // progress layout is GONE.
        assertTrue(new File(dir, "jingsong.mp3").exists());
        View progress = mix.findViewById(R.id.layout_progress);
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return dir.list((d, name) -> name.matches("\\d+\\.mp3")).length == 1 && progress.getVisibility() == View.GONE;
        }, 60000);
        // The background track must be at least as long as the 5 s voice, and the export is
        // checked against 5 s.
        assertTrue(TestMedia.duration(new File(dir, "wenxinbg.mp3")) >= 5.0);
        click(mix, R.id.btnExport);
        exported(mix, 1, 5.0);
    }

    @Test
    public void mixKeepsItsTabWhileBuildingAndMixesAgainOnReturn() {
        AudioMixMusicActivity mix = open(AudioMixMusicActivity.class, TestMedia.audio(tmp.getRoot(), "voice.mp3", 5.0));
        File dir = new File(FFmpegApplication.getInstance().getAudioDir());
        // After the tv2 mix ends, huankuaibg.mp3 must be absent and no tmp.mp3 file may remain.
        click(mix, R.id.tv2);
        awaitMixes(mix, dir, 1);
        assertFalse(new File(dir, "huankuaibg.mp3").exists());
        assertEquals(0, dir.list((d, name) -> name.endsWith("tmp.mp3")).length);
        // Tapping the same tab again, and then tv1, each make one more mix, three in all.
        click(mix, R.id.tv2);
        awaitMixes(mix, dir, 2);
        click(mix, R.id.tv1);
        awaitMixes(mix, dir, 3);
        click(mix, R.id.btnExport);
        String[] mixes = dir.list((d, name) -> name.matches("\\d+\\.mp3"));
        Arrays.sort(mixes);
        // Mix names are digits only, so after a string sort the one at index 2 is taken as the
        // newest, and the export must be named after it.
        assertEquals(mixes[2], exported(mix, 1, 5.0).getName());
    }

    /**
     * Waits until the folder holds count digits-only .mp3 mixes and the progress layout is GONE,
     * idling the main looper on each poll so posted UI work runs.
     */
    private static void awaitMixes(AudioMixMusicActivity mix, File dir, int count) {
        View progress = mix.findViewById(R.id.layout_progress);
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return dir.list((d, name) -> name.matches("\\d+\\.mp3")).length == count && progress.getVisibility() == View.GONE;
        }, 60000);
    }

    @Test
    public void speedPlaysAndExportsAtTheChosenTempo() {
        AudioSpeedActivity speed = open(AudioSpeedActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 3.0));
        click(speed, R.id.btnPlay);
        // Advancing the main looper 2 s lets the play timer tick up to 00:02; the second tap stops
        // playback and resets the label to 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestMedia.await(() -> "00:02".equals(speed.tvPlayTime.getText().toString()), 5000);
        click(speed, R.id.btnPlay);
        assertEquals("00:00", speed.tvPlayTime.getText().toString());
        // Option tv3 makes the 3 s file export as 2 s, a tempo of 3 / 2 = 1.5.
        click(speed, R.id.tv3);
        click(speed, R.id.btnExport);
        exported(speed, 1, 2.0);
    }

    @Test
    public void speedScreenClosedWhilePlayingReleasesItsPlayer() throws Exception {
        ActivityController<AudioSpeedActivity> controller = controller(AudioSpeedActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 3.0));
        click(controller.get(), R.id.btnPlay);
        MediaPlayer player = (MediaPlayer) field(controller.get(), "mediaPlayer");
        // Destroying while playing must take the screen's player to END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
