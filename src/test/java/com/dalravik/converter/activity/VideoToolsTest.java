/*
 * Runs each video tool screen end to end on short clips made by TestMedia. A test opens the screen
 * with a MediaModel or a list of them as an extra, drives its controls as a user would, presses
 * the top bar's save text and waits for the screen to print its output path. The output file is
 * then checked with TestMedia's probe and duration helpers for container, size, frame rate and
 * length. The helpers here build models, open screens with extras, read the printed path and send
 * touches to seek bars at a chosen x.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.App;
import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.entity.MediaModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The video tools of the main screen, each run on a short test video as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The label each screen puts before its output path; savedPath strips it off.
     */
    private static final String SAVED = "保存地址：";

    private MediaModel model(File file) {
        // TestMedia.duration gives seconds and MediaModel takes milliseconds, so a 1.0 second clip
        // is stored as 1000.
        return new MediaModel(file.getPath(), file.getName(), (long) (TestMedia.duration(file) * 1000));
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass aims the extras intent at the screen, so callers only pass extras.
        return Robolectric.buildActivity(screen, extras.setClass(App.getContext(), screen)).setup().get();
    }

    /** Waits for the screen to show "保存地址：path" in the view and returns the path. */
    private static String savedPath(Activity screen, int textId) {
        TextView text = screen.findViewById(textId);
        // A slash after the label means an absolute path has been written, not just the label;
        // encoding can take long, hence the 60000 ms limit.
        TestMedia.await(() -> text.getText().toString().startsWith(SAVED + "/"), 60000);
        return text.getText().toString().substring(SAVED.length());
    }

    private static void clickSave(Activity screen) {
        screen.findViewById(R.id.top_bar_right_text).performClick();
    }

    private static void touch(View view, int action, float x) {
        // Every touch lands at the view's vertical centre, so only x picks the seek position, from
        // 0 to the view's width.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void formatConversion_writesEachPickedVideoInTheChosenFormat() throws Exception {
        // The conversion gets an external storage directory and all-files access before the screen
        // opens.
        ShadowEnvironment.addExternalDir(tmp.newFolder("storage").getPath());
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ArrayList<MediaModel> picked = new ArrayList<>(Arrays.asList(
                model(TestMedia.video(tmp.getRoot(), "a.mp4", 1.0)), model(TestMedia.video(tmp.getRoot(), "b.mp4", 1.0))));
        SpgszhActivity screen = open(SpgszhActivity.class, new Intent().putExtra("paths", picked));

        screen.findViewById(R.id.tv_format).performClick();
        // The format choices appear in a popup, so its content is searched for a ListView, and
        // item 3 is clicked, the format the checks below expect to be MKV.
        ListView formats = findList(shadowOf(App.getContext()).getLatestPopupWindow().getContentView());
        formats.performItemClick(null, 3, 3);
        screen.findViewById(R.id.btn_refresh).performClick();

        String path = savedPath(screen, R.id.tv_cropPath);
        // Output names end in upper-case .MKV; each of the two inputs gives one file in the save
        // path, and the printed path must be one of them.
        File[] outputs = new File(App.getContext().getSavePath()).listFiles((dir, name) -> name.endsWith(".MKV"));
        assertEquals(2, outputs.length);
        assertTrue(Arrays.asList(outputs).contains(new File(path)));
        for (File output : outputs) {
            assertTrue(TestMedia.probe(output, "format=format_name").contains("matroska"));
        }
    }

    /**
     * Depth-first search that returns the first ListView found, or null; the instanceof check
     * stops the loop at once for views that are not groups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void sizeCut_writesTheSpanChosenOnTheSeekBar() {
        File video = TestMedia.video(tmp.getRoot(), "v.mp4", 4.0);
        VediosizecutActivity screen = open(VediosizecutActivity.class, new Intent()
                .putExtra("model", model(video)).putExtra("istogif", false).putExtra("title", "视频剪切"));

        View bar = screen.findViewById(R.id.cropSeekBar);
        // Pressing at the right end and releasing at half the width moves the end of a 4 s clip to
        // its middle, so the end time reads 00:00:02 and the cut lasts 2 s within 0.3.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        assertEquals("00:00:02", ((TextView) screen.findViewById(R.id.endTimeText)).getText().toString());
        clickSave(screen);

        File cut = new File(savedPath(screen, R.id.savePathText));
        // Cuts are written to the app's video directory.
        assertEquals(App.getContext().getVideoDir(), cut.getParent());
        assertEquals(2.0, TestMedia.duration(cut), 0.3);
    }

    @Test
    public void videoToGif_writesAGifAndOpensTheGifScreen() {
        File video = TestMedia.video(tmp.getRoot(), "v.mp4", 2.0);
        VediosizecutActivity screen = open(VediosizecutActivity.class, new Intent()
                .putExtra("model", model(video)).putExtra("istogif", true).putExtra("title", "转Gif"));

        // With istogif true the same screen writes a GIF and then starts GifviewActivity with that
        // path under gifpath.
        clickSave(screen);

        File gif = new File(savedPath(screen, R.id.savePathText));
        assertEquals("gif", TestMedia.probe(gif, "format=format_name"));
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(GifviewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(gif.getPath(), shown.getStringExtra("gifpath"));
    }

    @Test
    public void gifScreen_savesToPicturesAndSharesTheFile() {
        // The file is written straight into the app's GIF directory, where the GIF screen reads
        // from.
        File gif = TestMedia.video(new File(App.getContext().getGifDir()), "g.gif", 1.0);
        GifviewActivity screen = open(GifviewActivity.class, new Intent().putExtra("gifpath", gif.getPath()));

        screen.findViewById(R.id.btnSave).performClick();
        // Saving copies the file under its own name into the public Pictures directory; equal
        // length is the copy check.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "g.gif");
        assertEquals(gif.length(), saved.length());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnShare).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and its stream URI
        // must use the app's FileProvider authority.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalravik.converter.fileprovider", stream.getAuthority());
    }

    @Test
    public void crop_mapsTheSquareWindowToVideoPixels() {
        File video = TestMedia.video(tmp.getRoot(), "v.mp4", 1.0);
        VedioCutActivity screen = open(VedioCutActivity.class, new Intent().putExtra("model", model(video)));
        // The shadow VideoView never prepares a player, so onPrepared is called with a MediaPlayer
        // whose shadow reports 320 by 240, and the looper is idled so the screen can use that
        // size.
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 240);
        shadowOf((VideoView) screen.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView ratios = screen.findViewById(R.id.ratioList);
        // The second ratio is picked; a 240 by 240 output, within 2 pixels, shows a square window
        // sized to the shorter side and mapped to video pixels.
        ratios.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        clickSave(screen);

        File cropped = new File(savedPath(screen, R.id.tvSavePath));
        assertEquals(240, Integer.parseInt(TestMedia.probe(cropped, "stream=width")), 2);
        assertEquals(240, Integer.parseInt(TestMedia.probe(cropped, "stream=height")), 2);
    }

    @Test
    public void speed_slowestStepWritesAFourTimesLongerVideoWithPictureAndSoundTogether() {
        File video = TestMedia.video(tmp.getRoot(), "v.mp4", 2.0);
        SpspeedActivity screen = open(SpspeedActivity.class, new Intent().putExtra("model", model(video)));

        View bar = screen.findViewById(R.id.sb_speed);
        // Pressing and releasing at the right end selects the slowest step; a 2 s clip that
        // becomes 8 s means quarter speed, and both streams are checked so picture and sound stay
        // the same length.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        clickSave(screen);

        File output = new File(savedPath(screen, R.id.tv_save_path));
        assertEquals(App.getContext().getVideoDir(), output.getParent());
        assertEquals(8.0, TestMedia.duration(output, "v"), 0.25);
        assertEquals(8.0, TestMedia.duration(output, "a"), 0.25);
    }

    @Test
    public void speedTable_untouchedBarKeepsTheSpeedAndFrameRate() {
        // A space in the file name tests path handling, and with the bar untouched the output
        // keeps the clip's 2 s length and its 10 frames per second.
        File video = TestMedia.video(tmp.getRoot(), "my clip.mp4", 2.0);
        SpspeedActivity screen = open(SpspeedActivity.class, new Intent().putExtra("model", model(video)));

        clickSave(screen);

        File output = new File(savedPath(screen, R.id.tv_save_path));
        assertEquals(2.0, TestMedia.duration(output), 0.15);
        assertEquals("10/1", TestMedia.probe(output, "stream=r_frame_rate"));
    }

    @Test
    public void audioExtraction_writesTheAudioTrackToTheAudioDirectory() {
        File video = TestMedia.video(tmp.getRoot(), "v.mp4", 2.0);
        SpyptqActivity screen = open(SpyptqActivity.class,
                new Intent().putExtra("model", model(video)).putExtra("istogif", true));

        clickSave(screen);

        // The audio track goes into the app's audio directory as AAC, with the clip's 2 s length.
        File audio = new File(savedPath(screen, R.id.tv_save_path));
        assertEquals(new File(App.getContext().getAudioDir()), audio.getParentFile());
        assertEquals("aac", TestMedia.probe(audio, "format=format_name"));
        assertEquals(2.0, TestMedia.duration(audio), 0.2);
    }

    @Test
    public void audioExtraction_failureDeletesTheFileAndSaysSo() throws Exception {
        // newFile makes an empty file, which cannot be read as media even though the model claims
        // 2000 ms.
        File broken = tmp.newFile("broken.mp4");
        MediaModel model = new MediaModel(broken.getPath(), broken.getName(), 2000);
        SpyptqActivity screen = open(SpyptqActivity.class, new Intent().putExtra("model", model));

        clickSave(screen);

        TestMedia.await(() -> "音频资源不支持提取".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // After the failure toast, the output at getOutputPath must be gone.
        assertFalse(new File(screen.getOutputPath()).exists());
    }
}
