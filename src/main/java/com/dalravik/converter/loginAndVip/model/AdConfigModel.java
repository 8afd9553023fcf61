/*
 * Plain data holder for a response with an integer status code, a message, a string-to-string map
 * in obj, and two integer fields, vacation and closeAd. Every field is read and written only
 * through its getter and setter, with no checks or defaults beyond Java's own.
 */
package com.dalravik.converter.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {

    /**
     * Fixed status values that code can be compared with; 200 is the same value the login screens
     * test for success.
     */
    public static final int SUCCESSCODE=200;
    public static final int ERRORCODE=0;
    public static final int USEREXISTCODE=1;

    private int code;
    private String msg;
    private Map<String,String> obj;
    private int vacation;

    private int closeAd;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
