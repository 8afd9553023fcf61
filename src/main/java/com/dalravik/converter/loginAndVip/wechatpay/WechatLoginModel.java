package com.dalravik.converter.loginAndVip.wechatpay;

/**
 * WeChat's answer to the OAuth access-token request (sns/oauth2/access_token).
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
