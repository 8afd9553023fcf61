/*
 * Drives the register, login, user and change-password screens through the ScreenTest helpers,
 * which type text, click views, follow started screens and read dialog text. Validation tests feed
 * a table of inputs to one open screen and expect each row's message in turn, so the checks must
 * run in the order listed and stop at the first failure. Results are read back from UserManager,
 * and the stored password is compared with CryptoUtil.encrypt of the typed one. Replies that
 * arrive later, such as an existing account or a wrong password, are polled for up to 10000 ms.
 */
package com.dalravik.converter.loginAndVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.activity.MineActivity;
import com.dalravik.converter.activity.PrivacyActivity;
import com.dalravik.converter.loginAndVip.ui.ChangePasswordActivity;
import com.dalravik.converter.loginAndVip.ui.LoginActivity;
import com.dalravik.converter.loginAndVip.ui.RegisterActivity;
import com.dalravik.converter.loginAndVip.ui.UserActivity;
import com.dalravik.converter.loginAndVip.ui.VipActivity;
import com.dalravik.converter.util.CryptoUtil;
import com.dalravik.converter.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ScreenTest {

    /**
     * In these tests type 1 is the user agreement and type 0 is the privacy policy.
     */
    private static void assertOpensPrivacy(android.app.Activity screen, int textId, int type) {
        click(screen, textId);
        assertEquals(type, follow(screen, PrivacyActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void registerFromMinePageSavesUserAndRefreshesName() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Opening registration from the mine screen checks that its label shows the new account
        // after the register screen finishes; the agreement row must be ticked first.
        click(mine, R.id.tvUsername);
        RegisterActivity screen = follow(mine, RegisterActivity.class);
        String account = newAccount();
        type(screen, R.id.etAccount, account);
        type(screen, R.id.etPassword, "secret1");
        type(screen, R.id.etConfirmPassword, "secret1");
        click(screen, R.id.layoutAgreement);
        click(screen, R.id.btnRegister);
        awaitFinish(screen);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The password is kept encrypted, never as typed.
        assertEquals(CryptoUtil.encrypt("secret1"), UserManager.getInstance().getUser().getPassword());
        assertEquals(account, text(mine, R.id.tvUsername));
    }

    @Test
    public void registerChecksRunInOrderAndExistingAccountIsRefused() {
        String account = newAccount();
        // Registering and then logging out makes the account exist while nobody is logged in, so
        // the last step reaches the duplicate check.
        register(account, "secret1");
        UserManager.getInstance().logout();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds account, password, confirmation and expected message, and each row
        // corrects the earlier fields, so exactly the next check fails: a five-character account
        // passes the empty check but not the six-character minimum.
        String[][] cases = {
                {"", "", "", "请输入账号"},
                {"abcde", "", "", "账号的长度不能少于6个字符"},
                {account, "", "", "请输入密码"},
                {account, "12345", "", "密码的长度不能少于6个字符"},
                {account, "123456", "654321", "密码不一致"},
                {account, "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            type(screen, R.id.etAccount, c[0]);
            type(screen, R.id.etPassword, c[1]);
            type(screen, R.id.etConfirmPassword, c[2]);
            click(screen, R.id.btnRegister);
            assertTrue(c[3], dialogText().contains(c[3]));
        }
        // With the agreement ticked the last inputs pass every local check, so the refusal can
        // only come from the existing account.
        click(screen, R.id.layoutAgreement);
        click(screen, R.id.btnRegister);
        TestMedia.await(() -> dialogText().contains("账号已存在"), 10000);
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void registerScreenLinksAndWechatLogin() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertOpensPrivacy(screen, R.id.tvUserAgreement, 1);
        assertOpensPrivacy(screen, R.id.tvPrivacyPolicy, 0);
        // The visibility toggle switches the password field to showing its text.
        click(screen, R.id.btnPasswordVisible);
        assertTrue(((EditText) screen.findViewById(R.id.etPassword)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        click(screen, R.id.layoutAgreement);
        // Under test this login fails, shows its failure toast and logs nobody in.
        click(screen, R.id.btnWechatLogin);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void loginForPurchaseSavesUserAndOpensVipPage() {
        String account = newAccount();
        register(account, "secret1");
        UserManager.getInstance().logout();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The VIP icon opens registration in purchase mode, and its top bar text leads to login,
        // so a successful login then starts VipActivity and sets result -1, which is
        // Activity.RESULT_OK.
        click(mine, R.id.ivVip);
        RegisterActivity registerScreen = follow(mine, RegisterActivity.class);
        click(registerScreen, R.id.top_bar_right_text);
        LoginActivity screen = follow(registerScreen, LoginActivity.class);
        type(screen, R.id.accountInput, account);
        type(screen, R.id.passwordInput, "secret1");
        click(screen, R.id.agreementLayout);
        click(screen, R.id.loginButton);
        awaitFinish(screen);
        assertEquals(account, UserManager.getInstance().getUser().getUsername());
        assertEquals(account, text(mine, R.id.tvUsername));
        assertEquals(VipActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, shadowOf(screen).getResultCode());
    }

    @Test
    public void loginChecksAndWrongPasswordShowsServerMessage() {
        String account = newAccount();
        register(account, "secret1");
        UserManager.getInstance().logout();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertOpensPrivacy(screen, R.id.userAgreementText, 1);
        assertOpensPrivacy(screen, R.id.privacyPolicyText, 0);
        // Each row holds account, password and the expected message, in the order the login screen
        // checks them.
        String[][] cases = {
                {"", "", "请输入账号"},
                {account, "", "请输入密码"},
                {account, "wrong12", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            type(screen, R.id.accountInput, c[0]);
            type(screen, R.id.passwordInput, c[1]);
            click(screen, R.id.loginButton);
            assertTrue(c[2], dialogText().contains(c[2]));
        }
        click(screen, R.id.agreementLayout);
        click(screen, R.id.loginButton);
        // A wrong password of valid length passes the local checks, and the refusal arrives later.
        TestMedia.await(() -> dialogText().contains("密码错误"), 10000);
        assertFalse(UserManager.getInstance().isLogin());
    }

    /**
     * register leaves the account logged in, so the username label on the mine screen leads to the
     * user page.
     */
    private static UserActivity userPage(String account) {
        register(account, "secret1");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        click(mine, R.id.tvUsername);
        return follow(mine, UserActivity.class);
    }

    @Test
    public void userPageShowsUserAndLogsOut() {
        String account = newAccount();
        UserActivity screen = userPage(account);
        assertEquals(account, text(screen, R.id.userNameText));
        // A new account has no membership and the change-password row is visible.
        assertEquals("未开通会员", text(screen, R.id.vipStatusText));
        assertEquals("普通用户", text(screen, R.id.vipTypeText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.changePasswordLayout).getVisibility());
        click(screen, R.id.logoutButton);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void deleteAccountAfterConfirm() {
        UserActivity screen = userPage(newAccount());
        click(screen, R.id.deleteAccountButton);
        // Deleting asks for confirmation in a dialog, and the action is picked by its text.
        clickDialogAction("注销");
        awaitFinish(screen);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void changePasswordChecksThenUpdates() {
        UserActivity user = userPage(newAccount());
        click(user, R.id.changePasswordLayout);
        ChangePasswordActivity screen = follow(user, ChangePasswordActivity.class);
        // Each row holds old password, new password, confirmation and the expected message; each
        // row corrects the fields before it.
        String[][] cases = {
                {"", "", "", "请输入旧密码"},
                {"secret1", "", "", "请输入新密码"},
                {"secret1", "12345", "", "新密码的长度不能少于6个字符"},
                {"secret1", "123456", "654321", "密码不一致"}};
        for (String[] c : cases) {
            type(screen, R.id.passwordInput, c[0]);
            type(screen, R.id.newPasswordInput, c[1]);
            type(screen, R.id.confirmPasswordInput, c[2]);
            click(screen, R.id.confirmButton);
            assertTrue(c[3], dialogText().contains(c[3]));
        }
        // The new field still holds 123456 from the last row, so with a matching confirmation only
        // the old password is wrong, and that answer arrives later.
        type(screen, R.id.passwordInput, "wrong12");
        type(screen, R.id.confirmPasswordInput, "123456");
        click(screen, R.id.confirmButton);
        TestMedia.await(() -> dialogText().contains("原密码错误"), 10000);
        // Only the old password is corrected, so the change succeeds and the stored password
        // becomes the encryption of 123456.
        type(screen, R.id.passwordInput, "secret1");
        click(screen, R.id.confirmButton);
        awaitFinish(screen);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(CryptoUtil.encrypt("123456"), UserManager.getInstance().getUser().getPassword());
    }
}
