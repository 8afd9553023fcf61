package com.frank.ffmpeg.g;

import com.frank.ffmpeg.f.ListParameterizedType;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Description: media的一些对应转化
 */
public class MediaTextUtil {

    //描述时长内容
    public static String formatDuration(int duration) {
        // 以mm:ss形式显示
        int min = duration / 60;
        // Input is in seconds; e.g. 125 gives "02:05". Minutes aren't capped: 3725 gives "62:05".
        int sec = duration - min * 60;
        String durationText = "";
        if (min < 10) durationText += "0";
        durationText += min + ":";
        if (sec < 10) durationText += "0";
        durationText += sec;
        return durationText;
    }
    /**
     * String字符串是否空
     * 空：true 不空：false
     */
    public static boolean isBlankOrNull(String input) {
        // The literal "null" counts as blank, matched case-sensitively and without trimming.
        return input == null || input.trim().length() == 0 || input.equals("null");
    }
    /**
     * 将json解析为指定元素类型的List
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseList(String json, Class clazz) {
        // The element type comes from clazz at runtime. The result as List<T> is unchecked.
        ParameterizedType listType = new ListParameterizedType(clazz);
        return new Gson().fromJson(json, listType);
    }

}
