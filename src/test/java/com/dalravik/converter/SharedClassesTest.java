/*
 * Robolectric tests of rules that several screens rely on: a saved user surviving a new
 * UserManager instance, a tool screen re-picking media without starting work, and BaseActivity's
 * work hooks staying idle until their trigger methods are called. The first test resets the
 * UserManager singleton by writing null into its static "instance" field by reflection. The next
 * getInstance() then builds a fresh object, as a new app start would.
 */
package com.dalravik.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalravik.converter.activity.MineActivity;
import com.dalravik.converter.activity.PickerMediaActivity;
import com.dalravik.converter.activity.YpgszhActivity;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.entity.MediaModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules of the shared classes as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    @Test
    public void loggedInUserKeptAcrossStarts() throws Exception {
        // saveUser must store this user outside the instance itself, because the assertion below
        // reads the name back through a brand-new manager.
        User user = new User();
        user.setUsername("alice01");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);

        // A new start of the app: a new UserManager, loaded by the splash screen.
        Field instance = UserManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // has.
        instance.setAccessible(true);
        // The receiver is null because the field is static, and clearing it makes the next
        // getInstance() construct a new manager.
        instance.set(null, null);
        // load() has to run before MineActivity is created, since the screen reads the user from
        // the singleton while it sets itself up.
        UserManager.getInstance().load();
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        assertEquals("alice01", ((TextView) mine.findViewById(ViewIds.tvUsername)).getText().toString());

        // After logout the singleton is cleared again, so the assertion checks a fresh manager and
        // later tests start without a logged-in user.
        UserManager.getInstance().logout();
        instance.set(null, null);
        assertFalse(UserManager.getInstance().isLogin());
    }

    /**
     * Builds count fake audio models at /sdcard/a0.mp3, /sdcard/a1.mp3 and so on, each 3000 ms
     * long; audio(2) gives two entries and audio(0) an empty list.
     */
    private static ArrayList<MediaModel> audio(int count) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new MediaModel("/sdcard/a" + i + ".mp3", "a" + i + ".mp3", 3000));
        }
        return list;
    }

    @Test
    public void repickInsideAToolReachesItsListenerAndOpeningStartsNoWork() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YpgszhActivity.class)
                .putParcelableArrayListExtra("paths", audio(1));
        YpgszhActivity tool = Robolectric.buildActivity(YpgszhActivity.class, open).setup().get();
        TextView chosen = tool.findViewById(R.id.do_choose);
        assertEquals("已选择1个音频", chosen.getText().toString());
        // An empty output directory right after setup shows that opening the tool did not start a
        // conversion.
        assertEquals(0, new File(App.getContext().getOutputDir()).list().length);

        chosen.performClick();
        Intent pick = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
        // Inside this tool the picker allows up to 9 files, whatever limit was used on the first
        // pick.
        assertEquals(9, pick.getIntExtra("max", 0));
        shadowOf(tool).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pickerMedia", audio(2)));
        assertEquals("已选择2个音频", chosen.getText().toString());
        // The list had 1 entry and now has 2, not 3, so a new pick replaces the earlier selection
        // rather than adding to it.
        assertEquals(2, tool.getMediaList().size());
    }

    /** A screen with every work hook, recording which ran. */
    public static class Probe extends BaseActivity {
        final List<String> ran = new ArrayList<>();
        /**
         * Any existing layout will do here; the probe only records calls.
         */
        @Override protected int getLayoutId() { return R.layout.activity_start; }
        @Override protected void initViews() { ran.add("initViews"); }
        @Override protected void onLayoutReady() { ran.add("onLayoutReady"); }
        @Override protected void onPostCreate() { ran.add("onPostCreate"); }
        @Override protected void doConfirm() { ran.add("doConfirm"); }
        @Override protected void onConfirmed() { ran.add("onConfirmed"); }
        @Override protected void onWindowReady() { ran.add("onWindowReady"); }
        @Override protected void reloadData() { ran.add("reloadData"); }
    }

    @Test
    public void workHooksRunOnlyFromTheirTriggers() {
        Probe probe = Robolectric.setupActivity(Probe.class);
        // Create, start and resume have run at this point, and initViews is the only hook they
        // reach.
        assertEquals(List.of("initViews"), probe.ran);
        probe.save();
        probe.checkPermission();
        probe.requestStart();
        probe.onSaveClick();
        probe.confirm();
        probe.refreshPage();
        // The expected list fixes both which hooks the six triggers reach and the order they run
        // in, and each hook appears only after a trigger call.
        assertEquals(List.of("initViews", "onLayoutReady", "onLayoutReady", "onPostCreate", "onPostCreate",
                "doConfirm", "onConfirmed", "onWindowReady", "reloadData"), probe.ran);
    }
}
