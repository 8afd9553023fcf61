/*
 * Tests PickerMediaActivity against a fake MediaStore. setUp registers the nested MediaProvider
 * under the MediaStore authority, and it answers audio queries with files that a test made through
 * TestMedia, while every other query gets no rows. Each test opens the picker with type, min and
 * max extras, as its callers do, and waits for the list or the empty view to appear. It then taps
 * rows and the top bar's confirm text, reading the prompts from the top bar title and the picks
 * from the result intent.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The media picker over the device's MediaStore, as MainActivity opens it (type, min, max). */
@RunWith(RobolectricTestRunner.class)
public class PickerMediaActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Robolectric has no media provider: this one answers MediaStore queries with the files a test made. */
    public static class MediaProvider extends ContentProvider {
        /**
         * This static list is shared with query and cleared in setUp, so files from one test never
         * reach the next.
         */
        static final List<File> audio = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection, so each value lands in the column
            // the picker asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Audio tables sit under /external/audio/ in MediaStore URIs; any other path, such as
            // a video query, gets an empty cursor.
            if (!uri.getPath().startsWith("/external/audio/")) return cursor;
            for (File file : audio) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                        // TestMedia.duration gives seconds, and DURATION is in milliseconds, so a
                        // 1.0 second file reports 1000.
                        case MediaStore.MediaColumns.DURATION: row[i] = (long) (TestMedia.duration(file) * 1000); break;
                        // Any column the provider does not know comes back null.
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        MediaProvider.audio.clear();
        // Registering under MediaStore.AUTHORITY routes the picker's content resolver queries to
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Adds an external directory and grants all-files access, so the picker runs with storage
        // present and the permission held.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void picksAudioWithinMinAndMaxAndReturnsIt() throws Exception {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            MediaProvider.audio.add(TestMedia.audio(dir.getRoot(), name, 1.0));
        }
        // Type 3 is audio, and min and max are both 2, so one test can check both bounds.
        PickerMediaActivity picker = open(3, 2, 2);
        RecyclerView list = picker.findViewById(R.id.recycleView);
        // The list is not loaded when setup returns, so the test polls until it is visible, for at
        // most 10000 ms.
        TestMedia.await(() -> list.getVisibility() == View.VISIBLE, 10000);
        assertEquals(3, list.getAdapter().getItemCount());
        QMUITopBarLayout topBar = picker.findViewById(R.id.topBar);
        assertEquals("选择音频", title(topBar));

        // After one pick the title shows the maximum; confirming below the minimum replaces it
        // with the minimum message and keeps the picker open.
        tap(list, 0);
        assertEquals("最多2个音频", title(topBar));
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("最少2个音频", title(topBar));
        assertFalse(picker.isFinishing());

        tap(list, 1);
        tap(list, 2); // a third pick is over the maximum and is not taken
        picker.findViewById(R.id.top_bar_right_text).performClick();
        // Two picks finish with RESULT_OK and the models under pickerMedia in tap order; the
        // duration may be 50 ms off the 1000 the provider reported.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<MediaModel> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("pickerMedia");
        assertEquals(2, picked.size());
        assertEquals(MediaProvider.audio.get(0).getPath(), picked.get(0).getPath());
        assertEquals(MediaProvider.audio.get(1).getPath(), picked.get(1).getPath());
        assertEquals(1000, picked.get(1).getDurationV(), 50);
    }

    @Test
    public void nothingFoundShowsEmptyViewAndConfirmAsksForAPick() {
        // Type 2 asks for video, which the provider never returns, so the empty view must show its
        // no-video text.
        PickerMediaActivity picker = open(2, 1, 1);
        QMUIEmptyView empty = picker.findViewById(R.id.emptyView);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText fills the given list, so the search is repeated until the text appears
        // or 10000 ms pass.
        TestMedia.await(() -> {
            empty.findViewsWithText(found, "暂无视频", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }, 10000);
        assertTrue(empty.isShowing());
        assertEquals(View.GONE, picker.findViewById(R.id.recycleView).getVisibility());
        // Confirming with nothing picked only changes the title to ask for a video.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("请选择视频", title(picker.findViewById(R.id.topBar)));
        assertFalse(picker.isFinishing());
    }

    private static PickerMediaActivity open(int type, int min, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra("type", type).putExtra("max", max).putExtra("min", min);
        return Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
    }

    private static void tap(RecyclerView list, int position) {
        // Runs 100 ms of pending main-looper work, so earlier clicks and layout passes complete
        // before the row's holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String title(QMUITopBarLayout topBar) {
        return topBar.getTitleView().getText().toString();
    }
}
