/*
 * Login screen: the login button runs checkInput, which requires an account, a password and the
 * selected agreement box, and then requestLogin posts the account with the encrypted password. On
 * code 200 the returned user is saved with that encrypted password, a UserEvent is posted, the VIP
 * page may open, and RESULT_OK is set before finishing. Failures show a tip above the agreement
 * row. Companion.start opens the screen with an isBuy extra, which init copies into isBuyIntent,
 * and registers a callback that closes the caller when the result is OK.
 */
package com.dalravik.converter.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.activity.PrivacyActivity;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.CryptoUtil;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.loginAndVip.model.ApiModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {
    /**
     * Single shared instance through which callers reach start, as a static-style entry point.
     */
    public static final LoginActivity.Companion Companion = new LoginActivity.Companion();
    /**
     * View cache by id, filled lazily by findItemView and kept for the activity's lifetime.
     */
    public Map<Integer, View> itemViews = new LinkedHashMap<>();
    /**
     * Copied from the isBuy extra in init; false when the extra is absent, so a plain login never
     * opens the VIP page.
     */
    private boolean isBuyIntent;

    /**
     * Checks stop at the first failure: empty account, empty password, then an unticked agreement.
     * The agreement state is the selected flag of the checkbox image, which only tapping the
     * agreement row toggles. For example, a filled account and password with the box unticked
     * shows the agreement tip and sends nothing.
     */
    private final void checkInput() {
        String account = ((EditText)this.findItemView(ViewIds.accountInput)).getText().toString();
        if (account.length() == 0) {
            this.showNormalTip(this.findItemView(ViewIds.agreementLayout), "请输入账号");
        } else {
            String password = ((EditText)this.findItemView(ViewIds.passwordInput)).getText().toString();
            if (password.length() == 0) {
                this.showNormalTip(this.findItemView(ViewIds.agreementLayout), "请输入密码");
            } else if (this.findItemView(ViewIds.agreementCheckBox).isSelected()) {
                this.requestLogin(account, password);
            } else {
                this.showNormalTip(this.findItemView(ViewIds.agreementLayout), "请阅读并勾选用户协议");
            }
        }

    }

    private static final void onBackClick(LoginActivity activity, View view) {
        activity.finish();
    }

    /**
     * Encrypts once and passes the same string to onLoginResult, so the saved user holds exactly
     * what was sent.
     */
    private final void requestLogin(String account, String password) {
        showLoading("正在登录...");
        final String encryptedPassword = CryptoUtil.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptedPassword);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).
                subscribe(response -> onLoginResult(this,encryptedPassword, response), e -> onLoginError(this, e));
    }

    private static final void onLoginResult(LoginActivity this$0, String password, ApiModel it) {
        this$0.hideLoading();
        User user;
        // A non-200 code shows the server message, or a generic network message when it is empty;
        // the screen stays open with no result set.
        if (it.getCode() == 200) {
            Toast.makeText(this$0, "登录成功", Toast.LENGTH_LONG).show();
            user = it.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            // Posted after saveUser, so subscribers that read UserManager already see the new
            // user.
            EventBus.getDefault().post(new UserEvent());
            // Opened from a purchase: continue to the VIP page for non-VIP users.
            if (this$0.isBuyIntent && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(this$0, VipActivity.class, new Pair[0]);
            }

            // Companion.finishIfOk closes the caller on RESULT_OK. The failure paths set no result,
            // so the caller stays open.
            this$0.setResult(Activity.RESULT_OK);
            this$0.finish();
        } else if (TextUtils.isEmpty(it.getMsg())) {
            this$0.showErrorTip(this$0.findItemView(ViewIds.agreementLayout), "网络异常，请重试！");
        } else {
            this$0.showErrorTip(this$0.findItemView(ViewIds.agreementLayout), it.getMsg());
        }

    }

    /**
     * Hides loading first, then shows a generic failure tip; no result is set, so the caller stays
     * open.
     */
    private static final void onLoginError(LoginActivity activity, Throwable error) {
        activity.hideLoading();
        activity.showErrorTip(activity.findItemView(ViewIds.agreementLayout), "登录失败");
    }

    @Override
    protected void init() {
        LoginActivity activity = this;
        ((QMUITopBarLayout)activity.findItemView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener((view) -> {
            onBackClick(activity,view);
        });
        ((QMUITopBarLayout)this.findItemView(ViewIds.topBar)).setBackgroundAlpha(0);
        this.isBuyIntent = this.getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Returns true here, while the change-password screen returns false.
     */
    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    // Looks up a view by id and caches it for later calls.
    public View findItemView(int id) {
        Map<Integer, View> views = this.itemViews;
        View view = views.get(id);
        // A null lookup is not cached, so missing ids are searched again on each call.
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                views.put(id, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    /**
     * Compares the clicked view with cached views to choose an action; views that match none are
     * ignored.
     */
    public final void onItemBtnClick(View v) {
        // Flips the button's selected flag. Selected shows the password as plain text with the
        // open-eye icon, and unselected masks it again.
        if (v == this.findItemView(ViewIds.passwordVisibilityButton)) {
            this.findItemView(ViewIds.passwordVisibilityButton).setSelected(!this.findItemView(ViewIds.passwordVisibilityButton).isSelected());
            if (this.findItemView(ViewIds.passwordVisibilityButton).isSelected()) {
                ((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).setImageResource(R.mipmap.login_password_show);
                ((EditText)this.findItemView(ViewIds.passwordInput)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).setImageResource(R.mipmap.login_password_hide);
                ((EditText)this.findItemView(ViewIds.passwordInput)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Keep the cursor at the end of the password.
            ((EditText)this.findItemView(ViewIds.passwordInput)).setSelection(((EditText)this.findItemView(ViewIds.passwordInput)).length());
        } else if (v == this.findItemView(ViewIds.loginButton)) {
            this.checkInput();
        } else if (v == this.findItemView(ViewIds.agreementLayout)) {
            // Toggles the agreement image's selected flag and swaps its icon; checkInput reads
            // this flag before it allows a login.
            this.findItemView(ViewIds.agreementCheckBox).setSelected(!this.findItemView(ViewIds.agreementCheckBox).isSelected());
            boolean isChecked = this.findItemView(ViewIds.agreementCheckBox).isSelected();
            ((ImageView)this.findItemView(ViewIds.agreementCheckBox)).setImageResource(isChecked ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == this.findItemView(ViewIds.userAgreementText)) {
            // The user-agreement link passes 1 and the privacy-policy link passes 0 to
            // PrivacyActivity.
            PrivacyActivity.Companion.launch(this, 1);
        } else if (v == this.findItemView(ViewIds.privacyPolicyText)) {
            PrivacyActivity.Companion.launch(this, 0);
        }

    }

    /**
     * The layout must hold every id that ViewIds names here, or the casts in this class fail on a
     * null view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    /**
     * Holds the launch helper; its constructor is private, so callers use the shared Companion
     * field.
     */
    public static final class Companion {
        // Opens the login page; the calling activity finishes when login returns RESULT_OK.
        public final void start(final ComponentActivity context, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            // Registers under the fixed key "LoginActivity" in the caller's result registry and
            // launches at once. The callback receives the result when LoginActivity finishes and
            // hands it to finishIfOk.
            context.getActivityResultRegistry().register("LoginActivity", new ActivityResultContracts.StartActivityForResult(), result -> {
                finishIfOk(context, result);
            }).launch(new Intent(intent));
        }

        /**
         * Any code other than RESULT_OK, including a cancel when the user backs out, leaves the
         * calling activity open.
         */
        private static final void finishIfOk(ComponentActivity context, ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                context.finish();
            }

        }

        private Companion() {
        }
    }
}
