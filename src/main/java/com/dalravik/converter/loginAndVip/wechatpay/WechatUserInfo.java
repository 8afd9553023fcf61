package com.dalravik.converter.loginAndVip.wechatpay;

/**
 * WeChat's answer to the user-info request (sns/userinfo). errcode is set only on failure.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
