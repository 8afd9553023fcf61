package com.dalravik.converter.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Login screen. When opened with the "isBuy" extra set, a successful login by a non-VIP user also
 * opens VipActivity.
 */
public final class LoginActivity extends BaseActivity {
    public static final LoginActivity.Companion Companion = new LoginActivity.Companion();
    public Map<Integer, View> itemViews = new LinkedHashMap<>();
    private boolean isBuyIntent;

    /**
     * Checks run in order: account, password, then agreement. The agreement counts as accepted
     * only when the checkbox image is selected, a state that onItemBtnClick toggles. The request
     * is sent only when all three pass.
     */
    private final void checkInput() {
        LinearLayout agreementLayout;
        String account = ((EditText)this.findItemView(ViewIds.accountInput)).getText().toString();
        if (account.length() == 0) {
            agreementLayout = (LinearLayout)this.findItemView(ViewIds.agreementLayout);
            this.showNormalTip(agreementLayout, "请输入账号");
        } else {
            String password = ((EditText)this.findItemView(ViewIds.passwordInput)).getText().toString();
            if (password.length() == 0) {
                agreementLayout = (LinearLayout)this.findItemView(ViewIds.agreementLayout);
                this.showNormalTip(agreementLayout, "请输入密码");
            } else if (((ImageView)this.findItemView(ViewIds.agreementCheckBox)).isSelected()) {
                this.requestLogin(account, password);
            } else {
                agreementLayout = (LinearLayout)this.findItemView(ViewIds.agreementLayout);
                this.showNormalTip(agreementLayout, "请阅读并勾选用户协议");
            }
        }

    }

    private static final void onBackClick(LoginActivity activity, View view) {
        activity.finish();
    }

    /**
     * The password is encrypted once. That same string is sent as "pwd" and handed to
     * onLoginResult, so the stored user holds exactly what the server received.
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

    /**
     * The user is saved before the event is posted, so any subscriber that reads UserManager on
     * the event already finds the new user.
     */
    private static final void onLoginResult(LoginActivity this$0, String password, ApiModel it) {
        this$0.hideLoading();
        User user;
        if (it.getCode() == 200) {
            Toast.makeText(this$0, "登录成功", 1).show();
            user = it.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            // Opened from a purchase: continue to the VIP page for non-VIP users.
            if (this$0.isBuyIntent && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(this$0, VipActivity.class, new Pair[0]);
            }

            // -1 is Activity.RESULT_OK. Companion.finishIfOk closes the caller on it. The failure
            // paths set no result, so the caller stays open.
            this$0.setResult(-1);
            this$0.finish();
        } else if (TextUtils.isEmpty(it.getMsg())) {
            LinearLayout agreementLayout = (LinearLayout)this$0.findItemView(ViewIds.agreementLayout);
            this$0.showErrorTip(agreementLayout, "网络异常，请重试！");
        } else {
            LinearLayout agreementLayout = (LinearLayout)this$0.findItemView(ViewIds.agreementLayout);
            String message = it.getMsg();
            this$0.showErrorTip(agreementLayout, message);
        }

    }

    private static final void onLoginError(LoginActivity activity, Throwable error) {
        activity.hideLoading();
        LinearLayout agreementLayout = (LinearLayout)activity.findItemView(ViewIds.agreementLayout);
        activity.showErrorTip(agreementLayout, "登录失败");
    }

    @Override
    protected void init() {
        LoginActivity activity = this;
        QMUITopBarLayout topBar = (QMUITopBarLayout)activity.findItemView(ViewIds.topBar);
        int backIcon = R.mipmap.login_back;
        int backButtonId = R.id.top_bar_left_image;
        topBar.addLeftImageButton(backIcon, backButtonId).setOnClickListener((view) -> {
            onBackClick(activity,view);
        });
        ((QMUITopBarLayout)this.findItemView(ViewIds.topBar)).setBackgroundAlpha(0);
        // Defaults to false when the extra is absent, for example when the page is opened without
        // Companion.start.
        this.isBuyIntent = this.getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    // Looks up a view by id and caches it for later calls.
    public View findItemView(int id) {
        Map<Integer, View> views = this.itemViews;
        View view = views.get(id);
        // Only found views are cached. A missing id is looked up again on every call and returns
        // null.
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
     * Dispatches by comparing the clicked view with the cached views. An unmatched view does
     * nothing.
     */
    public final void onItemBtnClick(View v) {
        if (v == this.findItemView(ViewIds.passwordVisibilityButton)) {
            QMUIAlphaImageButton toggleButton = (QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton);
            // Selection is flipped first, and the branch below reads the new state. Selected means
            // the password is shown.
            boolean selected = !((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).isSelected();
            toggleButton.setSelected(selected);
            EditText passwordText;
            TransformationMethod method;
            if (((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).isSelected()) {
                ((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).setImageResource(R.mipmap.login_password_show);
                passwordText = (EditText)this.findItemView(ViewIds.passwordInput);
                method = HideReturnsTransformationMethod.getInstance();
                passwordText.setTransformationMethod(method);
            } else {
                ((QMUIAlphaImageButton)this.findItemView(ViewIds.passwordVisibilityButton)).setImageResource(R.mipmap.login_password_hide);
                passwordText = (EditText)this.findItemView(ViewIds.passwordInput);
                method = PasswordTransformationMethod.getInstance();
                passwordText.setTransformationMethod(method);
            }

            // Keep the cursor at the end of the password.
            EditText passwordInput = (EditText)this.findItemView(ViewIds.passwordInput);
            int length = ((EditText)this.findItemView(ViewIds.passwordInput)).length();
            passwordInput.setSelection(length);
        } else if (v == this.findItemView(ViewIds.loginButton)) {
            this.checkInput();
        } else if (v == this.findItemView(ViewIds.agreementLayout)) {
            ImageView checkBox = (ImageView)this.findItemView(ViewIds.agreementCheckBox);
            // Toggles first, then picks the icon from the new state. checkInput reads this same
            // selected state.
            boolean checked = !((ImageView)this.findItemView(ViewIds.agreementCheckBox)).isSelected();
            checkBox.setSelected(checked);
            boolean isChecked = ((ImageView)this.findItemView(ViewIds.agreementCheckBox)).isSelected();
            ImageView checkBoxImage = (ImageView)this.findItemView(ViewIds.agreementCheckBox);
            int icon = isChecked ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor;
            checkBoxImage.setImageResource(icon);
        } else if (v == this.findItemView(ViewIds.userAgreementText)) {
            PrivacyActivity.Companion.launch(this, 1);
        } else if (v == this.findItemView(ViewIds.privacyPolicyText)) {
            PrivacyActivity.Companion.launch(this, 0);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    public static final class Companion {
        // Opens the login page; the calling activity finishes when login returns RESULT_OK.
        public final void start(final ComponentActivity context, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            context.getActivityResultRegistry().register("LoginActivity", new ActivityResultContracts.StartActivityForResult(), result -> {
                finishIfOk(context, result);
            }).launch(new Intent(intent));
        }

        private static final void finishIfOk(ComponentActivity context, ActivityResult result) {
            // Only RESULT_OK closes the caller. Back or cancel returns RESULT_CANCELED and leaves
            // it open.
            if (result.getResultCode() == -1) {
                context.finish();
            }

        }

        /**
         * Private constructor, so the Companion field is the only instance.
         */
        private Companion() {
        }
    }
}
