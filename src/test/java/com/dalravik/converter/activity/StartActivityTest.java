/*
 * Checks the first-run privacy prompt of StartActivity. Agreeing starts LauncherActivity and is
 * remembered, so a later start shows no dialog and goes straight on. Declining finishes without
 * starting anything, and the prompt comes back on the next start.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The start screen's privacy prompt, as the launcher icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void agreeingOpensSplashAndLaterStartsGoStraightOn() {
        StartActivity first = Robolectric.setupActivity(StartActivity.class);
        click(ShadowDialog.getLatestDialog(), "同意");
        assertEquals(LauncherActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // ShadowDialog keeps every dialog shown during the test, so an unchanged count proves the
        // later start showed none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        StartActivity later = Robolectric.setupActivity(StartActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(LauncherActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void decliningClosesTheAppAndThePromptComesBack() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Dialog declined = ShadowDialog.getLatestDialog();
        click(declined, "不同意");
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());

        StartActivity again = Robolectric.setupActivity(StartActivity.class);
        // A new dialog is showing, so declining stored no consent.
        assertTrue(ShadowDialog.getLatestDialog() != declined && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the search text, so the agree
        // text also matches the decline button. The exact equals check picks the right button, and
        // a missing button raises an AssertionError that names it.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
