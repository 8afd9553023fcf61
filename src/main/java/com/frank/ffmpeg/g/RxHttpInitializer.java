/*
 * Configures RxHttp at app startup. It builds an OkHttpClient that keeps cookies in a file in the
 * external cache directory and uses 10-second connect, read and write timeouts. It then turns on
 * debug logging and takes the default domain for relative request paths from a string resource.
 * Finally it sets up a response cache under the same directory.
 */
package com.frank.ffmpeg.g;

import android.app.Application;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

import com.dalravik.converter.R;

/**
 * Description: RxHttp网络请求库的初始化
 */
public class RxHttpInitializer {

    /**
     * 默认超时时长，单位：秒
     */
    private static final int DEFAULT_TIMEOUT = 10;

    static {
        new OkHttpClient.Builder().build();
    }

    public static void init(Application application) {
        // 获取Cookie缓存路径
        File cookieCacheFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置Cookie持久化
        builder.cookieJar(new CookieStore(cookieCacheFile));
        // 设置超时时长
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // 设置自己构建的OkHttpClient对象
        RxHttp.init(builder.build());
        RxHttp.setDebug(true, true);
        // 相对路径（如 "api/dologin"）所用的服务器地址
        RxHttp.setDefaultDomain(application.getString(R.string.server_url));
        // 设置缓存路径、大小和缓存模式
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"),
                100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // The cache set above holds 100000 bytes and is read only when the network request fails.
        // Excluding "time" from cache keys means requests that differ only in that parameter share
        // one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
