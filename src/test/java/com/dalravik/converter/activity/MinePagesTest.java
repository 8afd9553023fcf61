/*
 * Checks where each tap on the mine screen leads, using the click, text and follow helpers
 * inherited from ScreenTest. Each test builds a fresh MineActivity, taps the username label, the
 * VIP icon or a menu row, and then inspects the started screen: its title, its extras or what its
 * WebView loaded. Calling register before building the screen changes where the label and the icon
 * lead, because the new account stays logged in. The recommendation test also builds a second
 * MineActivity to check that its toggle survives.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.R;
import com.dalravik.converter.ad.AdSdkManager;
import com.dalravik.converter.adapter.MineMenuAdapter;
import com.dalravik.converter.util.AppConstants;
import com.dalravik.converter.loginAndVip.ScreenTest;
import com.dalravik.converter.loginAndVip.ui.RegisterActivity;
import com.dalravik.converter.loginAndVip.ui.UserActivity;
import com.dalravik.converter.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MinePagesTest extends ScreenTest {

    /**
     * setup runs the whole start lifecycle, so the label and the menu list are bound before a test
     * reads them.
     */
    private static MineActivity mine() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    private static void clickRow(MineActivity mine, int position) {
        // A RecyclerView only creates holders for rows that have been laid out, so it is measured
        // and laid out at a full screen size first; otherwise findViewHolderForAdapterPosition
        // returns null and the click throws.
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The top bar id is a parameter because the screens differ: the feedback screen uses topbar
     * and the privacy screen uses topBar.
     */
    private static String title(android.app.Activity screen, int topBarId) {
        return ((QMUITopBarLayout) screen.findViewById(topBarId)).getTopBar().getTitleView().getText().toString();
    }

    /**
     * Logged out, the label and the icon both open RegisterActivity and differ only by isBuy:
     * false from the label, true from the icon. Each getBooleanExtra default is the opposite of
     * the expected value, so a missing extra fails.
     */
    @Test
    public void loggedOutNameVipAndFirstRowOpenRegister() {
        MineActivity mine = mine();
        assertEquals("登录/注册", text(mine, R.id.tvUsername));
        click(mine, R.id.tvUsername);
        assertFalse(follow(mine, RegisterActivity.class).getIntent().getBooleanExtra("isBuy", true));
        click(mine, R.id.ivVip);
        assertTrue(follow(mine, RegisterActivity.class).getIntent().getBooleanExtra("isBuy", false));
        clickRow(mine, 0);
        follow(mine, RegisterActivity.class);
    }

    /**
     * register leaves the account logged in, so the label shows its name and the same two taps
     * reach the user page and the VIP page.
     */
    @Test
    public void loggedInNameOpensUserPageAndVipOpensVipPage() {
        String account = newAccount();
        register(account, "secret1");
        MineActivity mine = mine();
        assertEquals(account, text(mine, R.id.tvUsername));
        click(mine, R.id.tvUsername);
        follow(mine, UserActivity.class);
        click(mine, R.id.ivVip);
        follow(mine, VipActivity.class);
    }

    /**
     * Row 1 is feedback, and submitting with nothing typed still thanks the user and finishes the
     * screen.
     */
    @Test
    public void feedbackThanksAndCloses() {
        MineActivity mine = mine();
        clickRow(mine, 1);
        FeedbackActivity feedback = follow(mine, FeedbackActivity.class);
        assertEquals("给点意见", title(feedback, R.id.topbar));
        click(feedback, R.id.btnSubmit);
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndServiceQq() {
        MineActivity mine = mine();
        clickRow(mine, 3);
        AboutUsActivity about = follow(mine, AboutUsActivity.class);
        assertEquals("V1.7", text(about, R.id.tvVersion));
        // The contact line is built from AppConstants.SERVICE_QQ after a fixed prefix, so the
        // check follows any change to the constant.
        assertEquals("客服QQ: " + AppConstants.SERVICE_QQ, text(about, R.id.tvServiceQq));
    }

    /**
     * Rows 2 and 4 both open PrivacyActivity, which chooses its title and asset page from its
     * intent. ShadowWebView does not call back by itself, so onPageFinished is called by hand, and
     * only then does the screen evaluate the script that fills in the contact.
     */
    @Test
    public void privacyRowsOpenPolicyAndAgreementFilledAfterLoading() {
        MineActivity mine = mine();
        clickRow(mine, 2);
        PrivacyActivity policy = follow(mine, PrivacyActivity.class);
        assertEquals("隐私政策", title(policy, R.id.topBar));
        ShadowWebView web = shadowOf((WebView) policy.findViewById(R.id.webView));
        assertEquals("file:///android_asset/privacy_policy.html", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(policy.findViewById(R.id.webView), web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().startsWith("setQQ('"));

        clickRow(mine, 4);
        PrivacyActivity agreement = follow(mine, PrivacyActivity.class);
        assertEquals("用户协议", title(agreement, R.id.topBar));
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Type 2 is the purchase notes page, which calls the lower-case setqq. The test then reads the
     * bundled assets to check that vip.html loads legal.js and that legal.js defines every
     * function these pages call.
     */
    @Test
    public void purchaseNotesPageGetsVipContent() throws Exception {
        Intent intent = new Intent().putExtra("type", 2);
        PrivacyActivity notes = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        assertEquals("购买须知", title(notes, R.id.topBar));
        WebView view = notes.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/vip.html", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().startsWith("setqq('"));
        String page = new String(notes.getAssets().open("vip.html").readAllBytes(), "UTF-8");
        assertTrue(page.contains("<script src=\"legal.js\">"));
        page = new String(notes.getAssets().open("legal.js").readAllBytes(), "UTF-8");
        for (String function : new String[]{"setCompany", "textModify", "setQQ", "setVipContent", "setqq"}) {
            assertTrue(function, page.contains("function " + function + "("));
        }
    }

    /**
     * Tapping row 5 turns recommendation off, shows a toast and swaps that row's adapter data to
     * the closed icon. A second MineActivity shows the closed icon at once, so the setting is read
     * back rather than held by the first screen.
     */
    @Test
    public void recommendationRowTogglesIconToastAndKeepsSetting() {
        MineActivity mine = mine();
        assertTrue(AdSdkManager.isRecommendEnabled());
        clickRow(mine, 5);
        assertFalse(AdSdkManager.isRecommendEnabled());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        assertEquals(R.mipmap.icon_set_notice_close, (int) ((MineMenuAdapter) list.getAdapter()).getData().get(5));

        MineActivity again = mine();
        RecyclerView kept = again.findViewById(R.id.recyclerView);
        assertEquals(R.mipmap.icon_set_notice_close, (int) ((MineMenuAdapter) kept.getAdapter()).getData().get(5));
        clickRow(again, 5);
        assertTrue(AdSdkManager.isRecommendEnabled());
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }
}
