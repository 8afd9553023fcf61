// Stand-in for the project's WeChat sign-in helper com.dalravik.converter.utils.WechatApi (missing;
// signing in through WeChat needs the WeChat app and its servers, which are not here). Login always
// answers onFailure: WeChat is not available here.
package com.dalravik.converter.utils;

import android.content.Context;

public final class WechatApi {

    private static final WechatApi INSTANCE = new WechatApi();

    private WechatApi() {
    }

    public interface LoginCallback {
        void onFailure();

        void onCancel();

        void onSuccess(String code);
    }

    public static void init(Context context, String appId) {
    }

    public static WechatApi getInstance() {
        return INSTANCE;
    }

    public void login(LoginCallback callback) {
        callback.onFailure();
    }
}
