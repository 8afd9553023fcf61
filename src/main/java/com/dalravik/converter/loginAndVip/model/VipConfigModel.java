package com.dalravik.converter.loginAndVip.model;

import java.util.List;

/**
 * Response holder for the VIP price query: a code (200 on success) and the products.
 */
public class VipConfigModel {

    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
