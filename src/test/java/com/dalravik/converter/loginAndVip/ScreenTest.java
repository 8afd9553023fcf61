package com.dalravik.converter.loginAndVip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.loginAndVip.ui.RegisterActivity;
import com.dalravik.converter.loginAndVip.wechatpay.WechatPayTools;
import com.dalravik.converter.server.AppServer;
import com.dalravik.converter.util.UserManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Runs the account screens as their user does, against the app's server stand-in. */
public abstract class ScreenTest {

    @Before
    public void startLoggedOut() {
        AppServer.start();
        UserManager.getInstance().logout();
    }

    @After
    public void unpaid() {
        WechatPayTools.setPaidForTest(false);
    }

    /** Starts the screen that {@code from} opened last, with the intent it sent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void awaitFinish(Activity screen) {
        TestMedia.await(screen::isFinishing, 10000);
    }

    /** The words of the dialog shown last (tip or confirm dialog). */
    protected static String dialogText() {
        StringBuilder words = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
        return words.toString();
    }

    private static void collect(View view, StringBuilder words) {
        if (view instanceof TextView) {
            words.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    /** Clicks the action of the dialog shown last that reads {@code label}. */
    protected static void clickDialogAction(String label) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
    }

    /** Registers an account on the register screen, as its user does, and returns that screen. */
    protected static RegisterActivity register(String account, String password) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.etAccount, account);
        type(screen, R.id.etPassword, password);
        type(screen, R.id.etConfirmPassword, password);
        click(screen, R.id.layoutAgreement);
        click(screen, R.id.btnRegister);
        awaitFinish(screen);
        return screen;
    }

    /** A new account name (at least 6 characters) for each test, as the server keeps accounts. */
    protected static String newAccount() {
        return "u" + System.nanoTime();
    }
}
