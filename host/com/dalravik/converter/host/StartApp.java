/*
 * Launches the app inside Robolectric's sandbox and prints what each screen shows, the way a phone
 * would start it. main runs the single start method through JUnit so that RobolectricTestRunner
 * sets up the sandbox. start builds the launcher screen, agrees to the prompt if one is showing,
 * then follows each intent the current screen starts until a MainActivity is built. The main
 * looper and each activity's queue of started intents are the shared state that moves control from
 * one screen to the next.
 */
package com.dalravik.converter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.converter.activity.MainActivity;
import com.dalravik.converter.activity.StartActivity;
import com.dalravik.converter.server.AppServer;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric, as a phone would run it: the manifest's Application is
 * created, the launcher activity opens, the privacy prompt is agreed to, and each screen that opens
 * next is started in turn until the main screen shows. The texts of every screen are printed.
 * JUnit only carries Robolectric's sandbox here: this is the start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Runs only the start method, printing every failure's stack trace to stderr; the exit status
     * is 0 when the run passed and 1 otherwise, so a shell can check it.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // The server is started before the launcher screen is built, so it is already running when
        // the first screen starts.
        AppServer.start();
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // holds laid-out texts by the time they are printed.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(activity);
        // getLatestDialog gives null when no dialog was created, and only a dialog that is still
        // showing counts as the prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            System.out.println("[privacy prompt]");
            printTexts(prompt.getWindow().getDecorView());
            clickText(prompt.getWindow().getDecorView(), "同意");
        }
        // The loop ends only once a MainActivity is built; a screen that starts nothing makes
        // awaitNextActivity throw instead. Building each screen from its intent passes the
        // intent's extras on to it.
        while (!(activity instanceof MainActivity)) {
            Intent next = awaitNextActivity(activity);
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            print(activity);
        }
    }

    /**
     * Tries up to 300 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms of real
     * time so worker threads can post; that is at most 30 s of looper time before it gives up.
     */
    private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(activity.getClass().getSimpleName() + " opened no other screen");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "]");
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth-first and prints each non-empty text, indented by two spaces; a view that is not
     * VISIBLE is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof QMUIQQFaceView ? ((QMUIQQFaceView) view).getText() : null;
        if (text != null && text.length() > 0) {
            System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns the first performClick result for a matching label, so the search goes on when that
     * click returns false. The climb goes to the nearest clickable ancestor because a label often
     * sits inside a clickable row; with none it clicks the root.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
