package com.frank.ffmpeg.ad;

import android.content.Context;

import com.dalravik.converter.R;

/**
 * Ad ids and the channel settings that LauncherActivity loads from the remote config.
 */
public class AppConfig {

    /**
     * When false, AdSdkHelper limits direct downloads to the listed network types.
     */
    public static boolean debug = false;

    public static boolean reviewMode = false;
    public static int videoCount = 0;
    public static int dialogCount = 0;

    public static String getAppId(Context context) {
        return "YOUR_PANGLE_APP_ID";
    }

    public static String getDialogCodeId() {
        return "YOUR_PANGLE_DIALOG_CODE_ID";
    }

    /**
     * The distribution channel, as given to Umeng.
     */
    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }
}
