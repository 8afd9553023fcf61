/*
 * Holds one membership product as text: the app name, two keys, the product name, the original and
 * current price, and the state, each behind a plain getter and setter. Because prices are strings,
 * any arithmetic, comparison or formatting needs parsing elsewhere.
 */
package com.dalravik.converter.loginAndVip.model;

public class VipGoodsModel {
    /**
     * Chinese labels for monthly, yearly and lifetime membership, shared as constants.
     */
    public static final String MONTH_VIP="月度会员";
    public static final String YEAR_VIP="年度会员";
    public static final String FOREVER_VIP="永久会员";
    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Original and current prices are both stored as text, so a discount check must convert them
     * to numbers first.
     */
    private String productOriginalPrice;
    private String productPrice;
    /**
     * Kept as text with no fixed set of values enforced here.
     */
    private String productState;


    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

}
