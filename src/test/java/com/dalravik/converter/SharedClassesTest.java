package com.dalravik.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.activity.LauncherActivity;
import com.dalravik.converter.activity.MainActivity;
import com.dalravik.converter.activity.MineActivity;
import com.dalravik.converter.activity.PickerMediaActivity;
import com.dalravik.converter.activity.StartActivity;
import com.dalravik.converter.activity.YpcjActivity;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.entity.MediaModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.UserEvent;
import com.dalravik.converter.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules of the shared classes (issue 4) as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String action) {
        findText(dialog.getWindow().getDecorView(), action).performClick();
    }

    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void privacyPromptComesBackUntilAgreed() {
        StartActivity first = Robolectric.setupActivity(StartActivity.class);
        Dialog declined = ShadowDialog.getLatestDialog();
        click(declined, "不同意");
        assertTrue(first.isFinishing());
        assertNull(next(first));

        StartActivity second = Robolectric.setupActivity(StartActivity.class);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != declined && again.isShowing());
        assertNull(next(second));
    }

    @Test
    public void loggedInUserKeptAndShownAfterLogin() {
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
        TextView name = mine.get().findViewById(ViewIds.tvUsername);
        assertEquals("登录/注册", name.getText().toString());

        User user = new User();
        user.setUsername("alice01");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        EventBus.getDefault().post(new UserEvent());
        assertEquals("alice01", name.getText().toString());
        mine.pause().stop().destroy();

        UserManager.getInstance().load();
        MineActivity later = Robolectric.setupActivity(MineActivity.class);
        assertEquals("alice01", ((TextView) later.findViewById(ViewIds.tvUsername)).getText().toString());
        UserManager.getInstance().logout();
        assertFalse(UserManager.getInstance().isLogin());
    }

    /** The device's audio: one file. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = 7L; break;
                    case "_data": row[i] = "/sdcard/Music/song.mp3"; break;
                    case "_display_name": row[i] = "song.mp3"; break;
                    default: row[i] = 3000L;
                }
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedMediaReachesTheCallersListener() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowEnvironment.addExternalDir(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(ViewIds.btnAudioCut).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycleView);
        TestMedia.await(() -> list.getAdapter().getItemCount() == 1, 5000);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(YpcjActivity.class.getName(), tool.getComponent().getClassName());
        MediaModel model = tool.getParcelableExtra("model");
        assertEquals("/sdcard/Music/song.mp3", model.getPath());
    }

    /** A screen with every work hook, recording which ran. */
    public static class Probe extends BaseActivity {
        final List<String> ran = new ArrayList<>();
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
        assertEquals(List.of("initViews"), probe.ran);
        probe.save();
        probe.checkPermission();
        probe.requestStart();
        probe.onSaveClick();
        probe.confirm();
        probe.refreshPage();
        assertEquals(List.of("initViews", "onLayoutReady", "onLayoutReady", "onPostCreate", "onPostCreate",
                "doConfirm", "onConfirmed", "onWindowReady", "reloadData"), probe.ran);
    }
}
