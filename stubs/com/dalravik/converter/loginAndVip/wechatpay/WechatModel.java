// Part of the WeChat Pay stand-in (see WechatPayTools): the order the VIP screen hands to it, which
// the project lacks. The stand-in pays nothing, so it reads none of the order's values.
package com.dalravik.converter.loginAndVip.wechatpay;

public class WechatModel {

    /** totalFee is in fen (cents of a yuan), as text. */
    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
    }
}
