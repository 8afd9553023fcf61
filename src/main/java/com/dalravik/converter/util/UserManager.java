package com.dalravik.converter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalravik.converter.App;
import com.dalravik.converter.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The logged-in user (imported as common, util and utils UserManager), kept in preferences as
 * JSON so that it survives restarts of the app.
 */
public class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private final Gson gson = new Gson();

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Called at start-up; the stored user is read from the preferences on every use. */
    public void load() {
    }

    public void saveUser(User user) {
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /** The stored user (a fresh copy on each call; save changes with saveUser), or null. */
    public User getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    public boolean isVip() {
        User user = getUser();
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
