package com.frank.ffmpeg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The com.frank.ffmpeg screens, each opened with the extras its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class FrankScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Robolectric's MediaPlayer takes every file's length from ffprobe, outputs made during a test included. */
    @Before
    public void mediaInfoFromFfprobe() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(new File((String) path.get(source))) * 1000), 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static <T extends Activity> T open(Class<T> screen, File file) {
        Intent intent = new Intent(FFmpegApplication.getAppContext(), screen);
        if (file != null) intent.putExtra("filePath", file.getPath());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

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
        TestMedia.await(() -> records().size() == records, 60000);
        AudioEntityVo vo = records().get(records - 1);
        File out = new File(vo.getFilePath());
        assertEquals(out.getName(), vo.getName());
        assertEquals(1, vo.getType());
        assertEquals(out.length(), vo.getFileSize());
        assertEquals(seconds, TestMedia.duration(out), 0.2);
        assertEquals(seconds * 1000, vo.getDuration(), 200);
        Intent next = shadowOf(screen).getNextStartedActivity();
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
        saved(TestMedia.audio(tmp.getRoot(), "older.mp3", 2.0));
        AudioEntityVo song = saved(TestMedia.audio(tmp.getRoot(), "song.mp3", 2.0));
        AudioSourceActivity source = open(AudioSourceActivity.class, null);
        MyAudioAdapter adapter = (MyAudioAdapter) source.list.getAdapter();
        assertEquals("song.mp3", adapter.getItem(0).getName());

        row(source, 0).findViewById(R.id.ivPlay).performClick();
        assertTrue(adapter.getItem(0).isPlaying());
        row(source, 0).findViewById(R.id.ivPlay).performClick();
        assertTrue(!adapter.getItem(0).isPlaying());

        row(source, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        assertEquals("song", input.getText().toString());
        input.setText(" new ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new.mp3", records().get(1).getName());

        row(source, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent convert = shadowOf(source).getNextStartedActivity();
        assertEquals(AudioTransformActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(song.getFilePath(), convert.getStringExtra("filePath"));

        row(source, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(1, records().size());
        assertTrue(new File(song.getFilePath()).exists());

        source.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(source).getNextStartedActivity().getComponent().getClassName());
        source.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        assertTrue(shadowOf(source).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib"));
    }

    @Test
    public void settingsOpenAboutAndFeedback() {
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting, R.id.tvAbout);
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals("V1.7", ((TextView) Robolectric.buildActivity(AboutActivity.class, about).setup().get()
                .findViewById(R.id.tvVersion)).getText().toString());
        click(setting, R.id.tvFeedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        feedback.etContent.setText("works");
        feedback.etTel.setText("123");
        click(feedback, R.id.btnSubmit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", feedback.etContent.getText().toString() + feedback.etTel.getText());
    }

    @Test
    public void convertWritesTheChosenFormat() {
        AudioTransformActivity transform = open(AudioTransformActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 2.0));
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
        FrankRulesTest.drag(cut.seekBar, 4, 44);
        click(cut, R.id.btnExport);
        exported(cut, 1, 3.0);
    }

    @Test
    public void mergeJoinsTheRecordsChosenInSelectMode() {
        saved(TestMedia.audio(tmp.getRoot(), "a.mp3", 2.0));
        saved(TestMedia.audio(tmp.getRoot(), "b.wav", 1.0));
        AudioConcatActivity concat = open(AudioConcatActivity.class, null);
        click(concat, R.id.tvAdd);
        Intent select = shadowOf(concat).getNextStartedActivityForResult().intent;
        AudioSourceActivity source = Robolectric.buildActivity(AudioSourceActivity.class, select).setup().get();
        row(source, 0).findViewById(R.id.cbSelect).performClick();
        row(source, 1).findViewById(R.id.cbSelect).performClick();
        source.finish();
        shadowOf(concat).receiveResult(select, shadowOf(source).getResultCode(), shadowOf(source).getResultIntent());
        click(concat, R.id.btnExport);
        exported(concat, 3, 3.0);
    }

    @Test
    public void extractWritesTheVideosAudioTrack() {
        AudioExtractActivity extract = open(AudioExtractActivity.class, TestMedia.video(tmp.getRoot(), "v.mp4", 2.0));
        click(extract, R.id.btnConfirm);
        AudioEntityVo vo = exported(extract, 1, 2.0);
        assertEquals("aac", TestMedia.probe(new File(vo.getFilePath()), "stream=codec_name"));
    }

    @Test
    public void mixLaysTheChosenTrackUnderTheAudio() {
        AudioMixMusicActivity mix = open(AudioMixMusicActivity.class, TestMedia.audio(tmp.getRoot(), "voice.mp3", 5.0));
        File dir = new File(FFmpegApplication.getInstance().getAudioDir());
        assertTrue(new File(dir, "jingsong.mp3").exists());
        View progress = mix.findViewById(R.id.layout_progress);
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return dir.list((d, name) -> name.matches("\\d+\\.mp3")).length == 1 && progress.getVisibility() == View.GONE;
        }, 60000);
        assertTrue(TestMedia.duration(new File(dir, "wenxinbg.mp3")) >= 5.0);
        click(mix, R.id.btnExport);
        exported(mix, 1, 5.0);
    }

    @Test
    public void speedPlaysAndExportsAtTheChosenTempo() {
        AudioSpeedActivity speed = open(AudioSpeedActivity.class, TestMedia.audio(tmp.getRoot(), "a.mp3", 3.0));
        click(speed, R.id.btnPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestMedia.await(() -> "00:02".equals(speed.tvPlayTime.getText().toString()), 5000);
        click(speed, R.id.btnPlay);
        assertEquals("00:00", speed.tvPlayTime.getText().toString());
        click(speed, R.id.tv3);
        click(speed, R.id.btnExport);
        exported(speed, 1, 2.0);
    }
}
