/*
 * Checks the main screen's top bar and each tool button. Each button must start
 * PickerMediaActivity with a media type, a minimum and a maximum. After a picker result it must
 * open its tool screen with the pick stored under the extra that tool reads. The loop reuses one
 * MainActivity and takes each started intent off the shadow's queue in turn, so each tool sees
 * exactly one picker launch and one tool launch.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalravik.converter.R;
import com.dalravik.converter.entity.MediaModel;
import com.frank.ffmpeg.activity.AudioSpeedActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen: its top bar, and each tool button through the picker to its tool screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void titleAndLeftImageOpensMine() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        QMUITopBarLayout topBar = main.findViewById(R.id.topBar);
        // The title comes from the top bar's own title view, not from a separate label.
        assertEquals("音视格式转换", topBar.getTitleView().getText().toString());
        main.findViewById(R.id.top_bar_left_image).performClick();
        // Tapping the top bar's left image opens MineActivity.
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachToolPicksMediaThenOpensItsScreenWithThePick() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // button, picker type, min, max, tool screen, extra the tool reads
        Object[][] tools = {
                {R.id.btnAudioFormat, 3, 1, 1, YpgszhActivity.class, "paths"},
                {R.id.btnVideoFormat, 2, 1, 1, SpgszhActivity.class, "paths"},
                {R.id.btnAudioCut, 3, 1, 1, YpcjActivity.class, "model"},
                {R.id.btnAudioJoin, 3, 2, 2, YppjActivity.class, "models"},
                {R.id.btnAudioMix, 3, 2, 2, YphhActivity.class, "models"},
                {R.id.btnAudioSpeed, 3, 1, 1, AudioSpeedActivity.class, "filePath"},
                {R.id.btnVideoCrop, 2, 1, 1, VediosizecutActivity.class, "model"},
                {R.id.btnVideoCut, 2, 1, 1, VedioCutActivity.class, "model"},
                {R.id.btnVideoSpeed, 2, 1, 1, SpspeedActivity.class, "model"},
                {R.id.btnVideoToGif, 2, 1, 1, VediosizecutActivity.class, "model"},
                {R.id.btnExtractAudio, 2, 1, 1, SpyptqActivity.class, "model"},
        };
        // In the table, type 3 is used by the audio tools and 2 by the video tools, and only join
        // and mix require exactly two files.
        for (Object[] tool : tools) {
            main.findViewById((int) tool[0]).performClick();
            Intent pick = shadowOf(main).getNextStartedActivity();
            assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
            // tool[1] is a boxed Integer and the extra is boxed for comparison, so equals checks
            // the values.
            assertEquals(tool[1], pick.getIntExtra("type", 0));
            assertEquals(tool[2], pick.getIntExtra("min", 0));
            assertEquals(tool[3], pick.getIntExtra("max", 0));

            ArrayList<MediaModel> picked = new ArrayList<>();
            // Fills the pick up to the maximum, so join and mix get m0 and m1 and every other tool
            // gets m0 alone.
            for (int i = 0; i < (int) tool[3]; i++) {
                picked.add(new MediaModel("/sdcard/m" + i, "m" + i, 1000));
            }
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pickerMedia", picked));

            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tool[4]).getName(), open.getComponent().getClassName());
            String key = (String) tool[5];
            // Tools read the pick in three forms: a plain path string, one MediaModel under
            // "model", or a list under "paths" or "models", from which the last entry is checked.
            String path = key.equals("filePath") ? open.getStringExtra(key)
                    : key.equals("model") ? open.<MediaModel>getParcelableExtra(key).getPath()
                    : open.<MediaModel>getParcelableArrayListExtra(key).get(picked.size() - 1).getPath();
            // The last picked item must reach the tool unchanged, for example /sdcard/m1 for join
            // and mix and /sdcard/m0 for the rest.
            assertEquals("/sdcard/m" + (picked.size() - 1), path);
        }
    }
}
