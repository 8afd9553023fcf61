package com.dalravik.converter.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.converter.ad.AdManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen of com.dalravik.converter (imported as base, b and ad BaseActivity).
 * <p>
 * onCreate sets the content view from {@link #getLayoutId()}, binds ButterKnife (a no-op where no
 * _ViewBinding exists), registers screens that have {@code @Subscribe} methods with EventBus, and
 * calls the set-up hooks (initTopBar, initViews, setupViews, init, initView, initData). A
 * screen's work hooks run only from the trigger the screen calls for it, after the ad manager's
 * answer: save() and checkPermission() run onLayoutReady(), requestStart() and onSaveClick() run
 * onPostCreate(), confirm() runs doConfirm() and onConfirmed(), refreshPage() runs
 * onWindowReady() and reloadData(). reloadData() also runs when the screen comes back (onRestart).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This screen, under the names the subclasses use. */
    public final BaseActivity context = this;
    public final BaseActivity mContext = this;
    public final BaseActivity mActivity = this;
    public final BaseActivity loader = this;

    /** The first QMUITopBarLayout of the layout, or null if it has none. */
    public QMUITopBarLayout mQMUITopBarLayout;

    private QMUITipDialog loadingDialog;
    private Unbinder unbinder;
    private boolean subscriber;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        mQMUITopBarLayout = findTopBar(getWindow().getDecorView());
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        subscriber = hasSubscribeMethod();
        if (subscriber) {
            EventBus.getDefault().register(this);
        }
        initTopBar();
        initViews();
        setupViews();
        init();
        initView();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadData();
    }

    @Override
    protected void onDestroy() {
        if (subscriber) {
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private boolean hasSubscribeMethod() {
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static QMUITopBarLayout findTopBar(View view) {
        if (view instanceof QMUITopBarLayout) {
            return (QMUITopBarLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                QMUITopBarLayout found = findTopBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- set-up hooks, called once from onCreate ----

    protected void initTopBar() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /** True for light status-bar backgrounds (dark icons). */
    protected boolean isLightStatusBar() {
        return false;
    }

    /** Whether the screen offers going back; screens add their own back buttons. */
    protected boolean isBackEnabled() {
        return false;
    }

    // ---- work hooks, run only by the triggers below ----

    protected void onLayoutReady() {
    }

    protected void onPostCreate() {
    }

    protected void doConfirm() {
    }

    protected void onConfirmed() {
    }

    protected void onWindowReady() {
    }

    protected void reloadData() {
    }

    // ---- triggers ----

    /** Runs the hook once the ad manager has answered (at once when no ad is shown). */
    private void afterAd(Runnable hook) {
        AdManager.getInstance().showInterstitial(this, hook);
    }

    public void save() {
        afterAd(this::onLayoutReady);
    }

    public void checkPermission() {
        afterAd(this::onLayoutReady);
    }

    public void requestStart() {
        afterAd(this::onPostCreate);
    }

    public void onSaveClick() {
        afterAd(this::onPostCreate);
    }

    public void confirm() {
        afterAd(() -> {
            doConfirm();
            onConfirmed();
        });
    }

    public void refreshPage() {
        afterAd(() -> {
            onWindowReady();
            reloadData();
        });
    }

    // ---- ad containers ----

    /** Loads the ads into the container set on the ad manager. */
    public void load() {
        AdManager.getInstance().load();
    }

    public void attachToContainer(FrameLayout container) {
        AdManager.getInstance().setContainer(container);
        load();
    }

    public void initContainer(FrameLayout container) {
        attachToContainer(container);
    }

    public void setupContainer(FrameLayout container) {
        attachToContainer(container);
    }

    public void showAd(FrameLayout container) {
        attachToContainer(container);
    }

    public void loadAd(FrameLayout container) {
        attachToContainer(container);
    }

    public void loadAdView(FrameLayout container) {
        attachToContainer(container);
    }

    public void setupAds(FrameLayout container) {
        attachToContainer(container);
    }

    // ---- top bar ----

    public void setTopBarTitle(QMUITopBarLayout topBar, String title) {
        topBar.setTitle(title);
    }

    // ---- loading dialog ----

    public void showLoading(String text) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showProgress(String text) {
        showLoading(text);
    }

    public void hideProgress() {
        hideLoading();
    }

    public void setStatus(String text) {
        showLoading(text);
    }

    public void finishConvert() {
        hideLoading();
    }

    // ---- tips: a short dialog, closed by the anchor view after a moment ----

    private void showTip(View anchor, int iconType, String text) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(text)
                .create();
        tip.show();
        anchor.postDelayed(tip::dismiss, 1500);
    }

    public void showTips(View anchor, String text) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, text);
    }

    public void showNormalTip(View anchor, String text) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, text);
    }

    public void showWarningTip(View anchor, String text) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, text);
    }

    public void showError(View anchor, String text) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, text);
    }

    public void showErrorTip(View anchor, String text) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, text);
    }
}
