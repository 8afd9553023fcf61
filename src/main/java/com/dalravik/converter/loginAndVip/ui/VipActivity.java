/*
 * Shows a VIP purchase screen: it loads a price list from the server, fills three price cards and
 * lets the user pick one tier. The buy button looks up the selected tier's price in the loaded
 * list, converts it to hundredths and starts a WeChat unified order through WechatPayTools. When
 * the payment callback reports code 0, updateVip records the order on the server, retrying one
 * second apart. onVipActivated then saves the user, turns ads off and closes with RESULT_OK. The
 * vipType string is the shared state that links the selected card, the button label, the payment
 * description and the tier sent to the server.
 */
package com.dalravik.converter.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.converter.App;
import com.dalravik.converter.R;
import com.dalravik.converter.activity.PrivacyActivity;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.ad.AdConfig;
import com.dalravik.converter.loginAndVip.model.ApiModel;
import com.dalravik.converter.loginAndVip.model.User;
import com.dalravik.converter.loginAndVip.model.VipConfigModel;
import com.dalravik.converter.loginAndVip.model.VipGoodsModel;
import com.dalravik.converter.loginAndVip.wechatpay.WechatModel;
import com.dalravik.converter.loginAndVip.wechatpay.WechatPayTools;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.util.VipTypeHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {

    /**
     * Selected tier, held as one of three product-name strings; it must equal a getProductName
     * value from the server for getCurrentVipPrice to find a price.
     */
    private String vipType;
    /**
     * Goods returned by the price request, appended in loadVipConfig; bindVipPrices is only called
     * when this holds exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Reset to 3 in startWechatPay before each payment and decremented by each failed updateVip
     * attempt, so one payment gets at most four updateVip requests.
     */
    private int retryCount = 3;   // 开通VIP接口重试次数
    // 控件缓存
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Makes the top bar transparent, wires its back button to finish, marks the first card as
     * selected and strikes through the three original-price views before starting the price load.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getViewById(R.id.top_bar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) getViewById(R.id.top_bar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(view -> finish());

        // This default must agree with line_1 being selected below, because viewClick and
        // bindVipPrices map line_1 and tv_vip_price3 to this same tier.
        vipType = "永久会员";
        ((LinearLayout) getViewById(R.id.line_1)).setSelected(true);
        ((TextView) getViewById(R.id.tv_19_price_old)).setPaintFlags(((TextView) getViewById(R.id.tv_19_price_old)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getViewById(R.id.tv_29_price_old)).setPaintFlags(((TextView) getViewById(R.id.tv_29_price_old)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getViewById(R.id.tv_39_price_old)).setPaintFlags(((TextView) getViewById(R.id.tv_39_price_old)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Runs after the views are prepared, so bindVipPrices can write into them when the
        // response arrives.
        loadVipConfig();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Memoizes views in viewCache so the many repeated lookups in the click handlers skip
     * findViewById; an id with no view returns null and is not cached, so it is searched again on
     * the next call.
     */
    public View getViewById(int id) {
        View v;
        if (viewCache.containsKey(id))
            v = viewCache.get(id);
        else {
            v = findViewById(id);
            if (null == v) {
                return null;
            } else {
                viewCache.put(id, v);
            }
        }
        return v;

    }

    // 请求VIP配置
    private void loadVipConfig() {
        // The overlay is hidden inside the code-200 branch and in the error callback.
        showLoading("请稍后...");
        // Form POST carrying one key parameter; RxLife.toMain delivers the callbacks on the main
        // thread and ties the subscription to this activity's lifecycle.
        RxHttpFormParam postRequest = RxHttp.postForm( "api/queryVipPriceByKey");
        postRequest.add("key", "YOUR_WECHAT_APP_ID");
        ((ObservableLife) postRequest.asClass(VipConfigModel.class).to(RxLife.toMain(this)))
                .subscribe((Consumer<VipConfigModel>) model -> {
                    if (model.getCode() == 200) {
                        // An empty list gets the failure dialog, whose retry button calls this
                        // method again.
                        if (model.getObj().isEmpty()) {
                            showLoadFailedDialog();
                        } else {
                            vipList.addAll(model.getObj());
                            // The screen has exactly three cards, so any other count is treated as
                            // a load failure rather than a partial fill.
                            if (vipList.size() == 3) {
                                bindVipPrices();
                            } else {
                                showLoadFailedDialog();
                            }
                        }
                        hideLoading();
                    }
                }, (Consumer<Throwable>) e -> {
                    // A network or parsing failure takes the same failure dialog as an empty
                    // result.
                    hideLoading();
                    showLoadFailedDialog();
                });


    }

    /**
     * Writes name, price and original price for each recognized tier, prefixing prices with "¥",
     * so a price "19" shows as "¥19"; a null or unknown name is skipped and that card keeps its
     * layout text. The numbered old-price ids do not follow the tier order: the first case writes
     * tv_19_price_old, the third writes tv_39_price_old.
     */
    @SuppressLint("SetTextI18n")
    private void bindVipPrices() {
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            String productName = vipGoodsModel.getProductName();
            if (productName == null) {
                continue;
            }
            switch (productName) {
                case "永久会员":
                    ((TextView) getViewById(R.id.tv_vip_price3_name)).setText(vipGoodsModel.getProductName());
                    ((TextView) getViewById(R.id.tv_vip_price3)).setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) getViewById(R.id.tv_19_price_old)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
                case "年度会员":
                    ((TextView) getViewById(R.id.tv_vip_price2_name)).setText(vipGoodsModel.getProductName());
                    ((TextView) getViewById(R.id.tv_vip_price2)).setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) getViewById(R.id.tv_29_price_old)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
                case "月度会员":
                    ((TextView) getViewById(R.id.tv_vip_price1_name)).setText(vipGoodsModel.getProductName());
                    ((TextView) getViewById(R.id.tv_vip_price1)).setText("¥" + vipGoodsModel.getProductPrice());
                    ((TextView) getViewById(R.id.tv_39_price_old)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    break;
            }
        }

        // The button label is copied from the card's displayed text, so it only shows a server
        // price after the loop above has run, for example "¥19  开通VIP".
        switch (vipType) {
            case "永久会员":
                ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price3)).getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price2)).getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price1)).getText() + "  开通VIP");
                break;
        }

    }

    /**
     * Dispatches by comparing the clicked view with cached views. A card click updates vipType,
     * relabels the button, moves the selected state and swaps backgrounds; line_1 uses its own
     * check1 and normal1 drawables, while the other two share check and normal.
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        if (view.equals(getViewById(R.id.line_1))) {
            vipType = "永久会员";
            ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price3)).getText() + "  开通VIP");
            ((LinearLayout) getViewById(R.id.line_1)).setSelected(true);
            ((LinearLayout) getViewById(R.id.line_2)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_3)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) getViewById(R.id.line_2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getViewById(R.id.line_3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(getViewById(R.id.line_2))) {
            vipType = "年度会员";
            ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price2)).getText() + "  开通VIP");
            ((LinearLayout) getViewById(R.id.line_1)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_2)).setSelected(true);
            ((LinearLayout) getViewById(R.id.line_3)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getViewById(R.id.line_2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) getViewById(R.id.line_3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(getViewById(R.id.line_3))) {
            vipType = "月度会员";
            ((TextView) getViewById(R.id.tv_open_vip_price)).setText(((TextView) getViewById(R.id.tv_vip_price1)).getText() + "  开通VIP");
            ((LinearLayout) getViewById(R.id.line_1)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_2)).setSelected(false);
            ((LinearLayout) getViewById(R.id.line_3)).setSelected(true);
            ((LinearLayout) getViewById(R.id.line_1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getViewById(R.id.line_2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getViewById(R.id.line_3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view.equals(getViewById(R.id.tv_open_vip_price))) {
            // Users already marked as VIP are stopped before any price lookup or payment.
            if (UserManager.getInstance().isVip()) {
                showWarningTip((QMUITopBarLayout) getViewById(R.id.top_bar), "您已经是会员了");
                return;
            }
            // 获取当前要充值的价格
            String price = getCurrentVipPrice();
            if (TextUtils.isEmpty(price)) {
                showErrorTip((QMUITopBarLayout) getViewById(R.id.top_bar), "会员数据加载失败");
                return;
            }

            // 调用微信支付
            startWechatPay(Integer.parseInt(price) * 100);
        } else if (view.equals(getViewById(R.id.tv_3_privacy))) {
            // Opens the privacy page with argument 2.
            PrivacyActivity.Companion.launch(this, 2);
        }
    }

    /***
     * 获取当前要充值的价格
     */
    private String getCurrentVipPrice() {
        // Linear search by product name; the first match wins and null means no match or an empty
        // list.
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            if (vipType.equals(vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }
        return null;
    }

    /**
     * 启动微信支付
     */
    private void startWechatPay(int cny) {
        // 生成唯一订单号
        final String out_trade_no = generateOrderNo();
        // An empty order number closes the screen before any payment is attempted.
        if (TextUtils.isEmpty(out_trade_no)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 微信支付参数
        WechatModel wechatModel = null;
        // The description joins the selected card's displayed name, "-" and the app name; the
        // amount is the hundredths value passed in, as a string.
        switch (vipType) {
            case "永久会员":
                wechatModel = new WechatModel(out_trade_no,  //订单id
                        String.valueOf(cny),    //订单价格
                        ((TextView) getViewById(R.id.tv_vip_price3_name)).getText() + "-" + getString(R.string.app_name),   //商品描述
                        getAppPackageName(),  //包名
                        "https://www.baidu.com/"); //URL钩子
                break;
            case "年度会员":
                wechatModel = new WechatModel(out_trade_no,  //订单id
                        String.valueOf(cny),    //订单价格
                        ((TextView) getViewById(R.id.tv_vip_price2_name)).getText() + "-" + getString(R.string.app_name),   //商品描述
                        getAppPackageName(),  //包名
                        "https://www.baidu.com/"); //URL钩子
                break;
            case "月度会员":
                wechatModel = new WechatModel(out_trade_no,  //订单id
                        String.valueOf(cny),    //订单价格
                        ((TextView) getViewById(R.id.tv_vip_price1_name)).getText() + "-" + getString(R.string.app_name),   //商品描述
                        getAppPackageName(),  //包名
                        "https://www.baidu.com/"); //URL钩子
                break;
        }

        // Only stays null when vipType matches none of the three cases.
        if (wechatModel == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay stays up through payment and is hidden on a failed payment or at the end of
        // updateVip.
        showLoading("正在支付，请稍后...");

        // 发起微信支付
        retryCount = 3;
        // The payment callback is moved to the UI thread with runOnUiThread before touching views.
        // Code 0 passes the same order number on to updateVip; any other code shows msg in an
        // error tip.
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_API_KEY", wechatModel,
                (code, msg) -> runOnUiThread(() -> {
                    if (code == 0) {
                        updateVip(out_trade_no);
                    } else {
                        hideLoading();
                        showErrorTip((QMUITopBarLayout) getViewById(R.id.top_bar), msg);
                    }
                }));

    }

    // 生成唯一订单号
    private String generateOrderNo() {
        // Order number shape is milliseconds, "_", a four-digit random number and "_", then the
        // channel string. Math.random() * 9 + 1 lies in [1, 10), so after multiplying by 1000 and
        // truncating it is 1000 to 9999.
        return System.currentTimeMillis() + "_" +
                ((int) ((Math.random() * 9 + 1) * 1000)) +
                "_" + getString(R.string.channel);
    }

    // 获取包名
    private String getAppPackageName() {
        // Reads the package name through PackageManager; any exception is printed and null is
        // returned.
        try {
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 开通VIP
    private void updateVip(String out_trade_no) {
        // Sends the app id, the stored username and password, the tier code from VipTypeHelper and
        // the order number from the payment.
        RxHttpFormParam postRequest = RxHttp.postForm("api/updateVip");
        postRequest.add("appid", "YOUR_APP_ID");
        postRequest.add("username", UserManager.getInstance().getUser().getUsername());
        postRequest.add("psw", UserManager.getInstance().getUser().getPassword());
        postRequest.add("vipType", VipTypeHelper.getVipType(vipType));
        postRequest.add("orderNo", out_trade_no);
        ((ObservableLife) postRequest.asClass(ApiModel.class).to(RxLife.toMain(this)))
                .subscribe((Consumer<ApiModel>) apiModel -> {
                    hideLoading();
                    // On 200 the server's user is saved, with the locally stored password copied
                    // onto it.
                    if (apiModel.getCode() == 200) {
                        User user = apiModel.getObj();
                        user.setPassword(UserManager.getInstance().getUser().getPassword());
                        onVipActivated(user);
                    } else {
                        // While retries remain, the same order is re-sent after 1000 ms using the
                        // top bar's postDelayed. With retryCount at 3 that is three retries after
                        // the first attempt.
                        if (retryCount > 0) {
                            retryCount--;
                            ((QMUITopBarLayout) getViewById(R.id.top_bar)).postDelayed(() -> updateVip(out_trade_no), 1000);
                        } else {
                            // After retries run out, the local user is marked VIP with this tier
                            // and order and flagged with setOpenVipFaild(true), then saved like a
                            // success.
                            hideLoading();
                            User user = UserManager.getInstance().getUser();
                            user.setIsVip(1);
                            user.setVipType(VipTypeHelper.getVipType(vipType));
                            user.setOrderNo(out_trade_no);
                            user.setOpenVipFaild(true);
                            onVipActivated(user);
                        }
                    }
                }, (Consumer<Throwable>) throwable -> {
                    hideLoading();
                    // Transport errors use the same countdown and delay as non-200 responses.
                    if (retryCount > 0) {
                        retryCount--;
                        ((QMUITopBarLayout) getViewById(R.id.top_bar)).postDelayed(() -> updateVip(out_trade_no), 1000);
                    } else {
                        hideLoading();
                        // Same fallback as the non-200 branch: the local user is saved as VIP and
                        // flagged with setOpenVipFaild(true).
                        User user = UserManager.getInstance().getUser();
                        user.setIsVip(1);
                        user.setVipType(VipTypeHelper.getVipType(vipType));
                        user.setOrderNo(out_trade_no);
                        user.setOpenVipFaild(true);
                        onVipActivated(user);
                    }
                });
    }

    // 开通VIP成功
    private void onVipActivated(User user) {
        // Reached both from a server success and from the exhausted-retry fallback. It saves the
        // user, sets AdConfig.showAd to false, returns RESULT_OK to the caller and finishes.
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.showAd = false;
        setResult(RESULT_OK);
        finish();
    }

    // 弹出加载会员数据失败
    private void showLoadFailedDialog() {
        // Not cancelable, so the user must choose: exit finishes the activity, while retry
        // dismisses the dialog and runs loadVipConfig again.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("会员数据加载失败")
                .setCancelable(false)
                .addAction("退出", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .addAction(0, "重试", 0, (dialog, which) -> {
                    dialog.dismiss();
                    loadVipConfig();
                })
                .create(R.style.QMUI_Dialog)
                .show();
    }
}
