/*
 * Change-password screen: the confirm button runs checkInput, which checks the old, new and
 * confirmation fields and then calls update to post both passwords encrypted. The reply arrives on
 * the main thread, tied to the activity's lifecycle. On code 200 the returned user is saved with
 * the encrypted new password and the screen closes; otherwise an error tip is shown under the top
 * bar. Views are reached through findItemView, which caches them in itemViews.
 */
package com.dalravik.converter.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.CryptoUtil;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.loginAndVip.model.ApiModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class ChangePasswordActivity extends BaseActivity {
    /**
     * Filled lazily by findItemView and never cleared, so a cached view lives as long as the
     * activity.
     */
    public Map<Integer, View> itemViews = new LinkedHashMap<>();

    /**
     * Checks stop at the first failure: empty old password, empty new password, new shorter than 6
     * characters, then a mismatched confirmation. For example, old "abc" with new and confirmation
     * "abc12" fails on length. The old password's length is not checked.
     */
    private final void checkInput() {
        String oldPassword = ((EditText)this.findItemView(ViewIds.passwordInput)).getText().toString();
        String newPassword;
        if (oldPassword.length() == 0) {
            this.showNormalTip(this.findItemView(ViewIds.topBar), "请输入旧密码");
        } else {
            newPassword = ((EditText)this.findItemView(ViewIds.newPasswordInput)).getText().toString();
            if (newPassword.length() == 0) {
                this.showNormalTip(this.findItemView(ViewIds.topBar), "请输入新密码");
            } else if (newPassword.length() < 6) {
                this.showNormalTip(this.findItemView(ViewIds.topBar), "新密码的长度不能少于6个字符");
            } else if (((EditText)this.findItemView(ViewIds.confirmPasswordInput)).getText().toString().equals(newPassword)) {
                this.update(oldPassword, newPassword);
            } else {
                this.showNormalTip(this.findItemView(ViewIds.topBar), "密码不一致");
            }
        }

    }

    /**
     * Static so the back-button lambda can pass the activity in; it only finishes the screen.
     */
    private static final void onBackClick(ChangePasswordActivity activity, View view) {
        activity.finish();
    }

    /**
     * On any code other than 200, the server message is shown, or a generic network message when
     * it is empty. On success the obj user gets the encrypted password passed in before it is
     * saved, so later requests read the updated value.
     */
    private static final void onUpdateResult(ChangePasswordActivity activity, String password, ApiModel response) {
        activity.hideLoading();
        User user;
        if (response.getCode() == 200) {
            Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
            user = response.getObj();
            user.setPassword(password);
            UserManager.getInstance().saveUser(user);
            activity.finish();
        } else if (TextUtils.isEmpty(response.getMsg())) {
            activity.showErrorTip(activity.findItemView(ViewIds.topBar), "网络异常，请重试！");
        } else {
            activity.showErrorTip(activity.findItemView(ViewIds.topBar), response.getMsg());
        }

    }

    /**
     * Transport and parse failures land here; loading is hidden first so the spinner does not stay
     * on screen.
     */
    private static final void onUpdateError(ChangePasswordActivity activity, Throwable error) {
        activity.hideLoading();
        activity.showErrorTip(activity.findItemView(ViewIds.topBar), "密码修改失败");
    }

    /**
     * Needs a user saved in UserManager, because the username is read from it. Both passwords are
     * encrypted before sending. The encrypted new value is captured in encryptedPassword so the
     * saved copy matches what was sent.
     */
    private final void update(String oldPassword, String password) {
        showLoading("请稍后...");
        final String encryptedPassword = CryptoUtil.encrypt(password);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        // Reads the username from the saved user, so this fails if no user is stored.
        request.add("username", UserManager.getInstance().getUser().getUsername());
        request.add("oldPsw", CryptoUtil.encrypt(oldPassword));
        request.add("newPsw", encryptedPassword);

        // RxLife.toMain delivers results on the main thread and ends the subscription with the
        // activity, so the callbacks can touch views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).
                subscribe(response -> onUpdateResult(this,encryptedPassword, response), e -> onUpdateError(this, e));

    }

    /**
     * Sets the title, adds a back button that finishes the activity, and makes the top bar
     * background transparent.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout)this.findItemView(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout)this.findItemView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener((view) -> {
            onBackClick(this,view);
        });
        ((QMUITopBarLayout)this.findItemView(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    /**
     * Returns false here, while the login screen returns true.
     */
    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    // Looks up a view by id and caches it for later calls.
    public View findItemView(int id) {
        Map<Integer, View> views = this.itemViews;
        View view = views.get(id);
        // Only non-null results are cached, so an unknown id is looked up again on each call and
        // keeps returning null.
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
     * Only the confirm button is handled; any other view passed in is ignored.
     */
    public final void onItemBtnClick(View v) {
        if (v == this.findItemView(ViewIds.confirmButton)) {
            this.checkInput();
        }

    }

    /**
     * The layout must contain every id that ViewIds names here, or the casts in checkInput fail on
     * a null view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }
}
