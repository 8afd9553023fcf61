/*
 * Shows the signed-in user's profile and membership state, and offers the actions to change the
 * password, buy membership, log out and delete the account. initView fills the name, account and
 * membership rows from UserManager, and it looks up every view through getCachedView's memo map.
 * btnClick picks an action by comparing the clicked view with the cached views. A membership
 * purchase goes through vipLauncher, whose OK result refreshes the membership rows. Logout and a
 * successful deletion both clear the UserManager session, post a UserEvent on the default EventBus
 * and close the screen.
 */
package com.dalravik.converter.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.util.VipTypeHelper;
import com.dalravik.converter.loginAndVip.model.AdConfigModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class UserActivity extends BaseActivity {
    /**
     * Maps each view id to the View that findViewById returned. It starts empty and is filled
     * lazily by getCachedView; lookups only use get, so the insertion order is never relied on.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    // Registered while the activity is being created; registering later throws.
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        public final void onActivityResult(ActivityResult result) {
            // Only RESULT_OK refreshes the rows. A cancelled or failed purchase screen leaves the
            // rows as they were.
            if (result.getResultCode() == Activity.RESULT_OK) {
                //购买成功
                updateVipStatus();
            }
        }
    });

    /**
     * Reads the user and the membership flag from UserManager on each call, so calling it again
     * after a purchase shows the new state. Members get one of two expiry displays, chosen by
     * vipType. Non-members get all four rows reset and the open button shown again.
     */
    private void updateVipStatus() {
        User user = UserManager.getInstance().getUser();

        if (UserManager.getInstance().isVip()) {
            ((TextView) getCachedView(ViewIds.openVipButton)).setVisibility(View.GONE);
            ((TextView) getCachedView(ViewIds.vipStatusText)).setText("已开通会员");
            ((TextView) getCachedView(ViewIds.vipTypeText)).setText(VipTypeHelper.getVipTypeName(user.getVipType()));
            //到期时间
            if (Objects.equals("0", user.getVipType())) {
                ((TextView) getCachedView(ViewIds.vipExpiryText)).setText("长期");
            } else {
                // With a member whose vipType is, say, "2" and whose vipDay is null or "", the
                // whole expiry row is hidden instead of showing a blank date. A vipType of "0"
                // never reaches this check.
                if (TextUtils.isEmpty(user.getVipDay())) {
                    ((RelativeLayout) getCachedView(ViewIds.vipExpiryLayout)).setVisibility(View.GONE);
                } else {
                    ((RelativeLayout) getCachedView(ViewIds.vipExpiryLayout)).setVisibility(View.VISIBLE);
                    ((TextView) getCachedView(ViewIds.vipExpiryText)).setText(user.getVipDay());
                }
            }
        } else {
            ((TextView) getCachedView(ViewIds.openVipButton)).setVisibility(View.VISIBLE);
            ((TextView) getCachedView(ViewIds.vipStatusText)).setText("未开通会员");
            ((TextView) getCachedView(ViewIds.vipTypeText)).setText("普通用户");
            ((TextView) getCachedView(ViewIds.vipExpiryText)).setText("0");
        }
    }

    private final void updateUserInfo() {
        User user = UserManager.getInstance().getUser();
        // A loginType of "1" shows the username in both places and shows the change-password row.
        // Any other value, including null (Objects.equals tolerates null), shows the nickname and
        // hides that row, so the row cannot be tapped.
        if (Objects.equals("1", user.getLoginType())) {

            ((TextView) getCachedView(ViewIds.userNameText)).setText(user.getUsername());
            ((TextView) getCachedView(ViewIds.accountText)).setText(user.getUsername());
            getCachedView(ViewIds.changePasswordLayout).setVisibility(View.VISIBLE);
        } else {
            ((TextView) getCachedView(ViewIds.userNameText)).setText(user.getNickName());
            ((TextView) getCachedView(ViewIds.accountText)).setText(user.getNickName());
            getCachedView(ViewIds.changePasswordLayout).setVisibility(View.GONE);
        }
    }

    private final void showDeleteDialog() {
        // Cancel only dismisses the dialog. The second action dismisses it and then calls
        // deleteAccount, so the request is sent only after the user confirms.
        new QMUIDialog.MessageDialogBuilder(mContext).setMessage("1.注销账号不是退出登录，注销后不可恢复。\n" + "2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n" + "3.因您注销账号造成的会员权益损失，由用户个人承担。"
        ).addAction("取消", (dialog, index) -> {
            dialog.dismiss();
        }).addAction("注销", (dialog, index) -> {
            dialog.dismiss();
            deleteAccount();
        }).show();
    }

    private final void deleteAccount() {
        // The loading indicator goes up before the request is sent. Both the success consumer and
        // the error consumer take it down, so it cannot stay on screen.
        showLoading("");
        RxHttpFormParam postRequest = RxHttp.postForm("api/delAccount");
        postRequest.add("username", UserManager.getInstance().getUser().getUsername());
        postRequest.add("appid", "YOUR_APP_ID");
        postRequest.add("password", UserManager.getInstance().getUser().getPassword());
        final UserActivity activity = this;
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, which lets the consumers show toasts and call finish.
        postRequest.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            public final void accept(AdConfigModel model) {
                activity.hideLoading();
                // Only a code equal to SUCCESSCODE counts as deleted. Any other code shows the
                // failure toast and keeps the session.
                if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                    // The session is cleared before UserEvent is posted, so subscribers that read
                    // UserManager already see the logged-out state.
                    UserManager.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable error) {
                activity.hideLoading();
                Toast.makeText(activity, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initView() {
        //初始化
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        updateUserInfo();
        updateVipStatus();
    }


    /**
     * Returns null when the id is not in the layout. A miss is not stored, so later calls try
     * findViewById again. For example, initView's first topBar lookup stores the view, and its
     * second lookup is served from the map.
     */
    public View getCachedView(int id) {
        Map cachedViews = this.viewCache;
        Object value = cachedViews.get(id);
        if (value == null) {
            value = findViewById(id);
            if (value == null) {
                return null;
            }
            cachedViews.put(id, value);
        }
        return (View) value;
    }

    /**
     * Each branch returns once it has handled the click, and a view that matches none of the four
     * does nothing.
     */
    public final void btnClick(View view) {
        if (Objects.equals(view, getCachedView(ViewIds.changePasswordLayout))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
            return;
        }
        if (Objects.equals(view, getCachedView(ViewIds.openVipButton))) {
            // Launching through vipLauncher instead of startActivity routes VipActivity's result
            // back to the callback above.
            vipLauncher.launch(new Intent(this, VipActivity.class));
            return;
        }
        if (Objects.equals(view, getCachedView(ViewIds.logoutButton))) {
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (Objects.equals(view, getCachedView(ViewIds.deleteAccountButton))) {
            this.showDeleteDialog();
        }
    }
}
