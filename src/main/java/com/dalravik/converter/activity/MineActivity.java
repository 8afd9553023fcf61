/*
 * Builds the account and settings screen. The top bar's back button finishes it, and the user name
 * text and VIP icon send logged-in users to UserActivity or VipActivity and everyone else to
 * RegisterActivity. A list backed by MineMenuAdapter drives six menu items, and the order of icons
 * in menuIcons is the order of positions that onMenuItemClick switches on, so the two must change
 * together. The sixth item flips the personalised recommendation flag in AdSdkManager and swaps
 * its icon, and refreshUserName runs again whenever a UserEvent is delivered.
 */
package com.dalravik.converter.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.ad.AdSdkManager;
import com.dalravik.converter.adapter.MineMenuAdapter;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.UserEvent;
import com.dalravik.converter.loginAndVip.ui.RegisterActivity;
import com.dalravik.converter.loginAndVip.ui.UserActivity;
import com.dalravik.converter.loginAndVip.ui.VipActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineActivity extends BaseActivity {

    public Map<Integer, View> views = new LinkedHashMap<>();
    /**
     * Icon resource ids in menu order, chosen in initViews from the current recommendation
     * setting; the adapter is built from this list.
     */
    private List<Integer> menuIcons;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    /**
     * Login state is read from UserManager at click time, so a login finished elsewhere takes
     * effect on the next tap without rebuilding the screen.
     */
    private void openUserOrLogin() {
        if (UserManager.getInstance().isLogin()) {
            AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[]{});
        } else {
            RegisterActivity.launcher.launch(MineActivity.this, false);
        }
    }

    /**
     * Same check as openUserOrLogin, but the register launcher gets true instead of false.
     */
    private void openVipOrLogin() {
        if (UserManager.getInstance().isLogin()) {
            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[]{});
        } else {
            RegisterActivity.launcher.launch(MineActivity.this, true);
        }
    }

    private static final void onBackClick(MineActivity activity, View it) {
        activity.finish();
    }

    private static final void onUserNameClick(MineActivity activity, View it) {
        activity.openUserOrLogin();
    }

    private static final void onVipClick(MineActivity activity, View it) {
        activity.openVipOrLogin();
    }

    private static final void onMenuItemClick(MineActivity activity,
                                              MineMenuAdapter mineAdapter,
                                              BaseQuickAdapter<?, ?> adapter,
                                              View view,
                                              int position) {
        // Positions follow the icon order: 0 user or login, 1 feedback, 2 privacy policy, 3 about
        // us, 4 user agreement, 5 recommendation toggle. Any other position does nothing.
        switch (position) {
            case 0:
                activity.openUserOrLogin();
                break;
            case 1:
                AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, new Pair[]{});
                break;
            case 2:
                // PrivacyActivity loads the privacy policy for type 0 and, for type 1 used below,
                // the user agreement, since any type other than 0 and 2 falls to its default
                // branch.
                PrivacyActivity.Companion.launch(activity, 0);
                break;
            case 3:
                AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, new Pair[]{});
                break;
            case 4:
                PrivacyActivity.Companion.launch(activity, 1);
                break;
            case 5:
                String message;
                // The toggle reads the current flag and writes its opposite, and the new list
                // shows the icon for the state being switched to. For example, when the flag is
                // true, the list gets icon_set_notice_close, setRecommendEnabled(false) is called
                // and the closed message is shown.
                if (AdSdkManager.isRecommendEnabled()) {
                    // The adapter gets a new six-entry list that differs from the other branch
                    // only in its last icon.
                    mineAdapter.setList(CollectionsKt.mutableListOf(new Integer[]{
                            R.mipmap.login_mine_personal,
                            R.mipmap.icon_set_feedback,
                            R.mipmap.icon_set_privacy_policy,
                            R.mipmap.icon_set_about_us,
                            R.mipmap.icon_set_user_agreement,
                            R.mipmap.icon_set_notice_close
                    }));
                    AdSdkManager.setRecommendEnabled(false);
                    message = "个性化推荐已关闭";
                } else {
                    mineAdapter.setList(CollectionsKt.mutableListOf(new Integer[]{
                            R.mipmap.login_mine_personal,
                            R.mipmap.icon_set_feedback,
                            R.mipmap.icon_set_privacy_policy,
                            R.mipmap.icon_set_about_us,
                            R.mipmap.icon_set_user_agreement,
                            R.mipmap.icon_set_notice_open
                    }));
                    AdSdkManager.setRecommendEnabled(true);
                    message = "个性化推荐已开启";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("我的");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> onBackClick(MineActivity.this, v));

        setupViews();

        // The name is filled in before the click listeners are attached, and doEventMessage calls
        // the same method later to keep it current.
        refreshUserName();
        ((TextView) findViewCached(ViewIds.tvUsername)).setOnClickListener(
                v -> onUserNameClick(MineActivity.this, v));
        ((ImageView) findViewCached(ViewIds.ivVip))
                .setOnClickListener(v -> onVipClick(MineActivity.this, v));

        // The first last icon follows the saved flag: notice_open when recommendations are enabled
        // and notice_close otherwise, the same pairing the toggle in onMenuItemClick uses.
        if (AdSdkManager.isRecommendEnabled()) {
            menuIcons = CollectionsKt.mutableListOf(new Integer[]{
                    R.mipmap.login_mine_personal,
                    R.mipmap.icon_set_feedback,
                    R.mipmap.icon_set_privacy_policy,
                    R.mipmap.icon_set_about_us,
                    R.mipmap.icon_set_user_agreement,
                    R.mipmap.icon_set_notice_open
            });
        } else {
            menuIcons = CollectionsKt.mutableListOf(new Integer[]{
                    R.mipmap.login_mine_personal,
                    R.mipmap.icon_set_feedback,
                    R.mipmap.icon_set_privacy_policy,
                    R.mipmap.icon_set_about_us,
                    R.mipmap.icon_set_user_agreement,
                    R.mipmap.icon_set_notice_close
            });
        }

        MineMenuAdapter mineAdapter = new MineMenuAdapter(menuIcons);
        // The listener captures mineAdapter so the toggle can call setList on it; onMenuItemClick
        // does not use the adapter argument passed in.
        mineAdapter.setOnItemClickListener((adapter, view, position) -> {
            onMenuItemClick(MineActivity.this, mineAdapter, adapter, view, position);
        });
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setLayoutManager(
                new LinearLayoutManager(this));
        ((RecyclerView) findViewCached(ViewIds.recyclerView)).setAdapter(mineAdapter);
    }

    /** 刷新用户名 */
    private void refreshUserName() {
        if (UserManager.getInstance().isLogin()) {
            User user = UserManager.getInstance().getUser();
            // A login type of "1" shows getUsername, and any other value, null included, shows
            // getNickName; Intrinsics.areEqual compares without failing on null.
            if (Intrinsics.areEqual("1", user.getLoginType())) {
                ((TextView) findViewCached(ViewIds.tvUsername))
                        .setText(user.getUsername());
            } else {
                ((TextView) findViewCached(ViewIds.tvUsername))
                        .setText(user.getNickName());
            }
        } else {
            ((TextView) findViewCached(ViewIds.tvUsername)).setText("登录/注册");
        }
    }

    /**
     * Same lazy id-to-View cache as in MainActivity: a hit skips findViewById, and a null result
     * is returned without being stored.
     */
    public View findViewCached(int id) {
        View view = views.get(id);
        if (view == null) {
            View v = findViewById(id);
            if (v == null) {
                return null;
            } else {
                view = v;
                views.put(id, v);
            }
        }
        return view;
    }

    /**
     * Runs on the main thread when EventBus delivers a UserEvent to this activity, so the text
     * view can be set directly; the event's contents are ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doEventMessage(UserEvent event) {
        refreshUserName();
    }

}
