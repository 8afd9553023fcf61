/*
 * Empty marker object that LoginActivity posts on the EventBus after a successful login.
 */
package com.dalravik.converter.loginAndVip.model;

public class UserEvent {
    /*
    登录成功
    * */
}
