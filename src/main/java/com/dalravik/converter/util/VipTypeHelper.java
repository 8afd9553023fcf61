package com.dalravik.converter.util;

/** Maps the VIP plan names to the server's vipType codes and back ("0" is the permanent plan). */
public class VipTypeHelper {

    public static String getVipType(String planName) {
        switch (planName) {
            case "永久会员":
                return "0";
            case "年度会员":
                return "1";
            case "月度会员":
                return "2";
            default:
                return "";
        }
    }

    public static String getVipTypeName(String vipType) {
        if ("0".equals(vipType)) {
            return "永久会员";
        } else if ("1".equals(vipType)) {
            return "年度会员";
        } else if ("2".equals(vipType)) {
            return "月度会员";
        }
        return "";
    }
}
