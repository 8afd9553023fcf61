package com.frank.ffmpeg.g;

import android.app.Application;

import i.b0;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.f.i.q;

/**
 * Description: RxHttp网络请求库的初始化
 */
public class RxHttpInitializer {

    /**
     * 默认超时时长，单位：秒
     */
    private static final int DEFAULT_TIMEOUT = 10;

    static {
        new b0.a().b();
    }

    public static void init(Application application) {
        // 获取Cookie缓存路径
        File cookieCacheFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        b0.a builder = new b0.a();
        // 设置Cookie持久化
        builder.d(new k.f.e.a(cookieCacheFile));
        // 设置超时时长
        builder.c(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.N(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.Q(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // 设置自己构建的OkHttpClient对象
        q.l(builder.b());
        q.n(true, true);
        // 设置缓存路径、大小和缓存模式
        k.e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"),
                100000L, k.f.b.b.REQUEST_NETWORK_FAILED_READ_CACHE);
        k.e_2.j("time");
    }
}
