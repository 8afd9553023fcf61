/*
 * Runs the sign-up screen, which registers an account in one of two ways. In the first, the
 * account and password fields are checked and posted as a form to api/doRegister. In the second, a
 * WeChat auth code is exchanged for an access token and openid, the WeChat profile is fetched, and
 * the openid is registered as the username. If that registration returns code 1, the code falls
 * back to loginAccount. Every success path does the same things: it saves the User through
 * UserManager, posts a UserEvent, opens VipActivity when isBuy is set and the user is not VIP, and
 * then finishes.
 */
package com.dalravik.converter.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalravik.converter.App;
import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.activity.PrivacyActivity;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.CryptoUtil;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.utils.WechatApi;
import com.dalravik.converter.loginAndVip.model.ApiModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.UserEvent;
import com.dalravik.converter.loginAndVip.wechatpay.WechatLoginModel;
import com.dalravik.converter.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Every network callback is a static method that takes the activity as a parameter. The lambdas
 * passed to subscribe only forward to these methods.
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Decides whether a successful sign-in leads on to VipActivity, and only does so when the
     * saved user's getIsVip() is 0.
     */
    private boolean isBuy;

    /**
     * The constructor is private, so the static launcher field is the only instance. It passes
     * isBuy under the "isBuy" key, which setupViews reads back.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, boolean isBuy) {
            // A null context starts nothing and raises no error.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }
    }

    public static final Launcher launcher = new Launcher();

    // 校验输入并注册
    private void validateAndRegister() {
        // The checks run in order and stop at the first failure, so at most one tip is shown. For
        // example, the account "abc" has length 3, which gives the too-short tip, and the password
        // fields are never read.
        String account = ((EditText) findViewCached(ViewIds.etAccount)).getText().toString();

        String tipsText = null;
        if (account.length() == 0) {
            tipsText = "请输入账号";
        } else if (account.length() < 6) {
            tipsText = "账号的长度不能少于6个字符";
        } else {
            String password = ((EditText) findViewCached(ViewIds.etPassword)).getText().toString();
            if (password.length() == 0) {
                tipsText = "请输入密码";
            } else if (password.length() < 6) {
                tipsText = "密码的长度不能少于6个字符";
            } else {
                String confirmPassword = ((EditText) findViewCached(ViewIds.etConfirmPassword)).getText().toString();
                // The comparison is exact and case-sensitive. "abc123" and "ABC123" count as a
                // mismatch.
                if (!Intrinsics.areEqual(password, confirmPassword)) {
                    tipsText = "密码不一致";
                } else {
                    // The agreement state is the selected flag of ivAgreement, which is toggled by
                    // tapping layoutAgreement. Registration starts only here, and tipsText stays
                    // null, so no tip follows it.
                    if (findViewCached(ViewIds.ivAgreement).isSelected()) {
                        this.registerAccount(account, password);
                    } else {
                        tipsText = "请阅读并勾选用户协议";
                    }
                }
            }
        }


        // Every validation tip is anchored to the agreement row.
        if (tipsText != null) {
            this.showTips(findViewCached(ViewIds.layoutAgreement), tipsText);
        }
    }

    // 登录
    private void fetchWechatAccessToken(String code) {
        // This loading indicator stays up through the user-info fetch and the registration
        // request. Each failure handler and each final response hides it.
        this.showLoading("正在登录...");
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code});

        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(
                response -> onAccessTokenLoaded(this, response),
                e -> onAccessTokenError(this, e));
    }

    /**
     * The openid and access_token are passed on exactly as returned, with no check of the response
     * here.
     */
    private static void onAccessTokenLoaded(RegisterActivity activity, WechatLoginModel response) {
        activity.fetchWechatUserInfo(response.openid, response.access_token);        // 获取用户信息
    }

    private static void onAccessTokenError(RegisterActivity activity, Throwable e) {
        activity.hideLoading();
        Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }

    // 获取用户信息
    private void fetchWechatUserInfo(String openId, String accessToken) {

        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                new Object[]{accessToken, openId});

        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(
                response -> onUserInfoLoaded(this, response),
                e -> onUserInfoError(this, e));
    }


    /**
     * The userinfo call can succeed at the HTTP level and still carry an errcode. A non-empty
     * errcode ends the flow with a toast. A null or empty errcode leads on to registration, and
     * the loading indicator stays visible.
     */
    private static void onUserInfoLoaded(RegisterActivity activity, WechatUserInfo response) {
        CharSequence errcode = response.errcode;
        if (errcode != null) {
            if (errcode.length() != 0) {
                Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                activity.hideLoading();
                return;
            }
        }

        activity.registerWechatUser(response);            // 注册
    }

    private static void onUserInfoError(RegisterActivity activity, Throwable e) {
        activity.hideLoading();
        Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void setupViews() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(view -> onBackClicked(this, view));
        // Opens the password login screen and carries isBuy along. This screen is not finished, so
        // it stays underneath.
        Button passwordLoginButton = ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLoginButton.setTextColor(Color.parseColor("#212832"));
        passwordLoginButton.setOnClickListener(view -> onPasswordLoginClicked(this, view));

        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);


        // Registers the app with the WeChat open SDK under the same app id literal that
        // requestWechatLogin uses.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");


        // isBuy is only filled in here. It relies on setupViews running before any click or
        // callback reads it.
        this.isBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    private static void onBackClicked(RegisterActivity activity, View view) {
        activity.finish();
    }

    private static void onPasswordLoginClicked(RegisterActivity activity, View view) {
        LoginActivity.Companion.start(activity, activity.isBuy);
    }

    // 登录
    private void loginAccount(String account, String password) {
        // loginAccount is called only from the WeChat fallback, with the openid as both account
        // and password. It does not show its own loading indicator, because the one from
        // fetchWechatAccessToken is still visible, and onLoginResponse hides it.
        String encryptPassword = CryptoUtil.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptPassword);

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                response -> onLoginResponse(this, encryptPassword, response),
                e -> onLoginError(this, e));
    }

    /**
     * On success, the saved User holds the encrypted password, not the plain one.
     */
    private static void onLoginResponse(RegisterActivity activity, String encryptPassword, ApiModel response) {
        activity.hideLoading();
        if (response.getCode() == 200) {// 成功
            Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
            User user = response.getObj();
            user.setPassword(encryptPassword);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            // VipActivity is started before finish, so after sign-in a buyer who is not VIP lands
            // on the VIP screen instead of the previous one.
            if (activity.isBuy && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(activity, VipActivity.class, new Pair[0]);
            }
            activity.finish();
        } else {
            LinearLayout agreementLayout = (LinearLayout) activity.findViewCached(ViewIds.layoutAgreement);
            String msg;
            // An empty or null server message is replaced by a generic network-error text.
            if (TextUtils.isEmpty(response.getMsg())) {
                msg = "网络异常，请重试！";
            } else {
                msg = response.getMsg();
            }

            activity.showError(agreementLayout, msg);
        }
    }

    private static void onLoginError(RegisterActivity activity, Throwable e) {
        activity.hideLoading();
        activity.showError(activity.findViewCached(ViewIds.layoutAgreement), "登录失败");
    }

    // 注册
    private void registerAccount(String account, String password) {
        // Both handlers hide this loading indicator, on success as well as on failure.
        this.showLoading("请稍后...");

        String encryptPassword = CryptoUtil.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptPassword);
        // loginType "1" marks an account/password registration. The WeChat path sends "2".
        request.add("loginType", "1");

        // The app's own package name is sent with every registration.
        request.add("packageName", App.getContext().getPackageName());

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                response -> onRegisterResponse(this, encryptPassword, response),
                e -> onRegisterError(this, e));
    }


    /**
     * Code 200 means success. Code 1 always shows the fixed account-exists message. Any other code
     * shows the server message, or the generic text when that message is empty.
     */
    private static void onRegisterResponse(RegisterActivity activity, String encryptPassword, ApiModel response) {
        activity.hideLoading();
        if (response.getCode() == 200) {// 成功
            Toast.makeText(activity, "注册成功", Toast.LENGTH_LONG).show();
            User user = response.getObj();
            user.setPassword(encryptPassword);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (activity.isBuy && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(activity, VipActivity.class, new Pair[0]);
            }
            activity.finish();
        } else {
            LinearLayout agreementLayout;
            String msg;
            if (response.getCode() == 1) {
                agreementLayout = (LinearLayout) activity.findViewCached(ViewIds.layoutAgreement);
                msg = "账号已存在";
            } else if (TextUtils.isEmpty(response.getMsg())) {
                agreementLayout = (LinearLayout) activity.findViewCached(ViewIds.layoutAgreement);
                msg = "网络异常，请重试！";
            } else {
                agreementLayout = (LinearLayout) activity.findViewCached(ViewIds.layoutAgreement);
                msg = response.getMsg();
            }

            activity.showError(agreementLayout, msg);
        }
    }

    private static void onRegisterError(RegisterActivity activity, Throwable e) {
        activity.hideLoading();
        activity.showError(activity.findViewCached(ViewIds.layoutAgreement), "网络异常，请重试！");
    }

    // 注册微信用户
    private void registerWechatUser(WechatUserInfo userInfo) {
        // The openid, run through CryptoUtil.encrypt, serves as the password. A later fallback to
        // loginAccount encrypts the same openid again.
        String password = CryptoUtil.encrypt(userInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", password);
        request.add("loginType", "2");    // 登录类型：2:微信
        request.add("nickName", userInfo.nickname);

        request.add("packageName", App.getContext().getPackageName());

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(
                response -> onWechatRegisterResponse(this, password, userInfo, response),
                e -> onWechatRegisterError(this, e));
    }

    /**
     * The loading indicator is hidden in each branch except code 1. That branch keeps it up while
     * loginAccount runs, and onLoginResponse or onLoginError hides it.
     */
    private static void onWechatRegisterResponse(RegisterActivity activity, String password, WechatUserInfo userInfo, ApiModel response) {
        if (response.getCode() == 200) {// 成功

            activity.hideLoading();
            Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
            User user = response.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserEvent());
            if (activity.isBuy && user.getIsVip() == 0) {
                AnkoInternals.internalStartActivity(activity, VipActivity.class, new Pair[0]);
            }
            activity.finish();
        } else {
            // Code 1 means a user with this openid already exists. Instead of showing an error,
            // the flow signs that user in.
            if (response.getCode() == 1) {  // 用户已存在
                activity.loginAccount(userInfo.openid, userInfo.openid);
            } else {
                activity.hideLoading();
                LinearLayout agreementLayout = (LinearLayout) activity.findViewCached(ViewIds.layoutAgreement);
                String msg;
                if (TextUtils.isEmpty(response.getMsg())) {
                    msg = "网络异常，请重试！";
                } else {
                    msg = response.getMsg();
                }

                activity.showError(agreementLayout, msg);
            }
        }

    }

    private static void onWechatRegisterError(RegisterActivity activity, Throwable e) {
        activity.hideLoading();
        activity.showError(activity.findViewCached(ViewIds.layoutAgreement), "网络异常，请重试！");
    }

    /**
     * Delegates to the shared launcher. A null context therefore does nothing.
     */
    public static void start(Context context, boolean isBuy) {
        launcher.launch(context, isBuy);
    }


    /**
     * WeChat sign-in needs the same agreement tick as form registration. Without it, the same tip
     * is shown and no SDK call is made.
     */
    private void requestWechatLogin() {
        if (!findViewCached(ViewIds.ivAgreement).isSelected()) {
            this.showTips(findViewCached(ViewIds.layoutAgreement), "请阅读并勾选用户协议");
            return;
        }

        // WechatApi is initialized on every call, before getInstance is used.
        WechatApi.init(this, "YOUR_WECHAT_APP_ID");
        WechatApi.getInstance().login(new WechatApi.LoginCallback() {
            @Override
            public void onFailure() {
                // Failure and cancel show only a toast. No loading indicator has been shown yet,
                // so there is nothing to hide.
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String code) {
                // The authorization code from WeChat starts the token exchange, which drives the
                // rest of the flow.
                fetchWechatAccessToken(code);        // 获取token
            }
        });
    }


    /**
     * Maps a view id to the view found for it. An id that resolves to no view is never stored, so
     * it is looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    // 带缓存的 findViewById
    public View findViewCached(int id) {
        // On a cache miss, findViewById is called once and the result is kept. It returns null
        // when the layout has no such id.
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view == null) {
                return null;
            }

            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Compares v with each known view in turn. The first match handles the click and returns, so
     * at most one action runs per tap.
     */
    public final void onItemBtnClick(View v) {

        // 显示密码
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.btnPasswordVisible))) {
            // Selected means the password is shown as plain text. The flag drives both the eye
            // icon and the transformation method, and afterwards the cursor is moved back to the
            // end of the text.
            findViewCached(ViewIds.btnPasswordVisible).setSelected(!findViewCached(ViewIds.btnPasswordVisible).isSelected());
            if (findViewCached(ViewIds.btnPasswordVisible).isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnPasswordVisible)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findViewCached(ViewIds.etPassword)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnPasswordVisible)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findViewCached(ViewIds.etPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            ((EditText) findViewCached(ViewIds.etPassword)).setSelection(((EditText) findViewCached(ViewIds.etPassword)).length());
            return;
        }

        // 显示确认密码
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.btnConfirmPasswordVisible))) {
            // Works the same way as the password toggle, but for the confirm field, with its own
            // selected flag. The two fields can be shown or hidden independently.
            findViewCached(ViewIds.btnConfirmPasswordVisible).setSelected(!findViewCached(ViewIds.btnConfirmPasswordVisible).isSelected());
            if (findViewCached(ViewIds.btnConfirmPasswordVisible).isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnConfirmPasswordVisible)).setImageResource(R.mipmap.login_password_show);
                ((EditText) findViewCached(ViewIds.etConfirmPassword)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.btnConfirmPasswordVisible)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) findViewCached(ViewIds.etConfirmPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            ((EditText) findViewCached(ViewIds.etConfirmPassword)).setSelection(((EditText) findViewCached(ViewIds.etConfirmPassword)).length());
            return;
        }


        // 注册
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.btnRegister))) {
            // Validation decides whether a request is actually sent.
            this.validateAndRegister();
            return;
        }

        // 微信登录
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.btnWechatLogin))) {
            this.requestWechatLogin();
            return;
        }




        // The whole agreement row toggles the checkbox. validateAndRegister and requestWechatLogin
        // read the selected flag, and the icon is updated to match it.
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.layoutAgreement))) {  // 勾选协议
            findViewCached(ViewIds.ivAgreement).setSelected(!findViewCached(ViewIds.ivAgreement).isSelected());

            boolean showSelectIcon = findViewCached(ViewIds.ivAgreement).isSelected();
            ((ImageView) findViewCached(ViewIds.ivAgreement)).setImageResource(showSelectIcon ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            return;
        }
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.tvUserAgreement))) {      // 用户协议
            // The user-agreement and privacy-policy links open the same PrivacyActivity and differ
            // only in the int passed, 1 here and 0 below.
            PrivacyActivity.Companion.launch(this, 1);
            return;
        }
        if (Intrinsics.areEqual(v, findViewCached(ViewIds.tvPrivacyPolicy))) {      // 隐私协议
            PrivacyActivity.Companion.launch(this, 0);
        }
    }


}
