package com.dalravik.converter.loginAndVip.model;

/**
 * Response holder for the account requests (doRegister, dologin, updatePsw, updateVip): a code
 * (200 on success), a message and the user the server answered with.
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
