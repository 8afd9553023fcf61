// Part of the WeChat Pay stand-in (see WechatPayTools): the order the VIP screen hands to it, which
// the project lacks.
package com.dalravik.converter.loginAndVip.wechatpay;

public class WechatModel {

    private final String outTradeNo;
    private final String totalFee;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    /** totalFee is in fen (cents of a yuan), as text. */
    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
