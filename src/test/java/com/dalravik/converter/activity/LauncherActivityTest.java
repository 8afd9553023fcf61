/*
 * Tests the splash screen from start to MainActivity. It fetches config at /api/queryConfigByKey,
 * applies closeAd, vacation, status and the channel's ad code to the static AdConfig and AdTimer,
 * then starts MainActivity and finishes. Most tests point RxHttp at a local HttpServer that gives
 * every request the same answer and counts requests; one uses AppServer. Static ad state is reset
 * before each test, and the servers and RxHttp's default domain are restored afterwards, because
 * all of them outlive a single test.
 */
package com.dalravik.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dalravik.converter.R;
import com.dalravik.converter.TestMedia;
import com.dalravik.converter.ad.AdConfig;
import com.dalravik.converter.ad.AdTimer;
import com.dalravik.converter.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rxhttp.wrapper.param.RxHttp;

/** The splash: config from the app's server (channel "huawei"), the ad decision, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private HttpServer server;
    /**
     * Counts every request a test makes, across every server it starts, starting from 0 because
     * JUnit builds a new test object for each test.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        // AdConfig and AdTimer keep state in static fields, so one test's result would otherwise
        // leak into the next.
        AdConfig.adClosed = false;
        AdTimer.interval = 0;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        AppServer.stop();
        // The default domain is put back to the one in resources, since serve() points it at a
        // port that no longer exists.
        RxHttp.setDefaultDomain(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    @Test
    public void configFromServerThenNoSplashAdThenMain() {
        AppServer.start();
        launchUntilMain();
        assertEquals("音视格式转换", AdConfig.getAppName());
        assertEquals("887000001", AdConfig.getSplashCodeId());
        assertFalse(AdConfig.adClosed);
        // An interval of 120000 ms is what the splash sets when no vacation applies.
        assertEquals(120000L, AdTimer.interval);
        assertTrue(TTAdSdk.isInitSuccess());
    }

    @Test
    public void serverDownStillGoesToMainWithAdsOff() throws IOException {
        serve(200, "{}");
        // Stopping the server right away leaves RxHttp pointed at a closed port, so every request
        // fails to connect.
        server.stop(0);
        // As on a first start: no store config is known yet, so there is no splash ad code.
        AdConfig.setHuaweiConfig(null);
        launchUntilMain();
        assertTrue(AdConfig.adClosed);
    }

    @Test
    public void failedRequestIsTriedThreeTimes() throws IOException {
        serve(500, "{}");
        launchUntilMain();
        // Three requests means one try and two retries; after the last failure the splash still
        // goes on to MainActivity.
        assertEquals(3, requests.get());
    }

    @Test
    public void closeAdAndChannelEntryDecideAds() throws IOException {
        serve(200, config(1, 0, "1", "887000001"));
        launchUntilMain();
        assertTrue(AdConfig.adClosed);
        server.stop(0);

        // closeAd -1 lets the channel entry decide: a value like "1.7", which is not an ad code,
        // turns ads off, while "887000001" leaves them on.
        serve(200, config(-1, 0, "1", "1.7"));
        AdConfig.adClosed = false;
        launchUntilMain();
        assertTrue(AdConfig.adClosed);
        server.stop(0);

        serve(200, config(-1, 0, "1", "887000001"));
        launchUntilMain();
        assertFalse(AdConfig.adClosed);
        server.stop(0);

        // An answer with code 0 and no obj also ends with ads off.
        serve(200, "{\"code\":0,\"closeAd\":1}");
        launchUntilMain();
        assertTrue(AdConfig.adClosed);
    }

    @Test
    public void statusZeroResetsVacationElseVacationSetsInterval() throws IOException {
        serve(200, config(0, 2, "0", "887000001"));
        launchUntilMain();
        // With status "0" the vacation value 2 from the answer is ignored, vacation stays 0 and
        // the interval stays at 120000 ms.
        assertEquals(0, AdConfig.vacation);
        assertEquals(120000L, AdTimer.interval);
        server.stop(0);

        serve(200, config(0, 2, "1", "887000001"));
        launchUntilMain();
        assertEquals(2, AdConfig.vacation);
        // With status "1", a vacation of 2 is kept and shortens the ad interval to 30000 ms.
        assertEquals(30000L, AdTimer.interval);
    }

    /**
     * Builds a code-200 answer whose top level holds closeAd and vacation, with status and the
     * channel's ad entry inside obj.
     */
    private static String config(int closeAd, int vacation, String status, String huawei) {
        return "{\"code\":200,\"closeAd\":" + closeAd + ",\"vacation\":" + vacation + ",\"obj\":{\"status\":\""
                + status + "\",\"huawei\":\"" + huawei + "\"}}";
    }

    /** Stands in for the app's server on a free port, giving every request the same answer. */
    private void serve(int code, String body) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so tests never clash
        // over a fixed one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/queryConfigByKey", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, so the client reads exactly
            // that answer.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Every RxHttp request with a relative path now goes to this server.
        RxHttp.setDefaultDomain("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void launchUntilMain() {
        LauncherActivity splash = Robolectric.setupActivity(LauncherActivity.class);
        Intent[] next = new Intent[1];
        TestMedia.await(() -> {
            // Each poll moves the main looper's clock forward 500 ms, so delayed splash steps run
            // without real waiting, for up to 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        }, 20000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The splash has to finish itself, so Back from MainActivity does not return to it.
        assertTrue(splash.isFinishing());
    }
}
