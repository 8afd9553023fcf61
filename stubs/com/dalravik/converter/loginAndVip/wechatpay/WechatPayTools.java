// Stand-in for the project's WeChat Pay helper com.dalravik.converter.loginAndVip.wechatpay
// .WechatPayTools (missing; paying needs WeChat and its servers, which are not here). A payment is
// answered as not paid, unless a test has called setPaidForTest(true).
package com.dalravik.converter.loginAndVip.wechatpay;

import android.app.Activity;

public final class WechatPayTools {

    /** Code of a payment made; any other code means not paid. */
    public static final int PAID = 0;
    public static final int NOT_PAID = -1;

    private static boolean paidForTest;

    private WechatPayTools() {
    }

    public interface PayCallback {
        void onResult(int code, String msg);
    }

    /** For tests only: makes the following payments answer paid (true) or not paid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel order, PayCallback callback) {
        if (paidForTest) {
            callback.onResult(PAID, "支付成功");
        } else {
            callback.onResult(NOT_PAID, "未支付：此处无法使用微信支付");
        }
    }
}
