package com.dalravik.converter.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.dalravik.converter.TestMedia;
import com.dalravik.converter.loginAndVip.model.AdConfigModel;
import com.dalravik.converter.loginAndVip.model.VipConfigModel;
import com.rxjava.rxlife.RxLife;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rxhttp.wrapper.param.RxHttp;

/** The app's requests as the screens make them: RxHttp (set up by the App) → server → RxLife. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private ActivityController<ComponentActivity> screen;

    @Before
    public void setUp() {
        AppServer.start();
        screen = Robolectric.buildActivity(ComponentActivity.class).setup();
    }

    @After
    public void tearDown() {
        AppServer.start();
    }

    @Test
    public void relativePathReachesServerAndAnswersOnMainThread() {
        AtomicReference<VipConfigModel> answer = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        RxHttp.postForm("api/queryVipPriceByKey").add("key", "YOUR_WECHAT_APP_ID")
                .asClass(VipConfigModel.class).to(RxLife.toMain(screen.get()))
                .subscribe(model -> {
                    onMain.set(Looper.myLooper() == Looper.getMainLooper());
                    answer.set(model);
                }, e -> { throw new AssertionError(e); });
        TestMedia.await(() -> answer.get() != null, 10000);
        assertTrue(onMain.get());
        assertEquals(200, answer.get().getCode());
        assertEquals("年度会员", answer.get().getObj().get(1).getProductName());
        assertEquals("58", answer.get().getObj().get(1).getProductPrice());
    }

    @Test
    public void answerIsDroppedWhenOwnerIsDestroyed() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean arrived = new AtomicBoolean();
        AtomicReference<Object> delivered = new AtomicReference<>();
        RxHttp.postForm("api/queryConfigByKey").add("key", "com.dalravik.converter")
                .asClass(AdConfigModel.class).doOnNext(m -> arrived.set(true))
                .to(RxLife.toMain(screen.get()))
                .subscribe(delivered::set, delivered::set);
        // The answer is waiting in the main looper when the screen is destroyed.
        long end = System.currentTimeMillis() + 10000;
        while (!arrived.get() || shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(delivered.get());
    }

    @Test
    public void serverDownFailsUnlessAnAnswerIsCached() {
        AtomicReference<Object> first = new AtomicReference<>();
        request("com.dalravik.converter", first);
        TestMedia.await(() -> first.get() != null, 10000);
        AppServer.stop();
        // RxHttpInitializer sets REQUEST_NETWORK_FAILED_READ_CACHE: the same request reads the cache.
        AtomicReference<Object> again = new AtomicReference<>();
        request("com.dalravik.converter", again);
        AtomicReference<Object> other = new AtomicReference<>();
        request("another.key", other);
        TestMedia.await(() -> again.get() != null && other.get() != null, 10000);
        assertEquals(200, ((AdConfigModel) again.get()).getCode());
        assertEquals("887000001", ((AdConfigModel) again.get()).getObj().get("huawei"));
        assertTrue(other.get() instanceof Throwable);
    }

    private void request(String key, AtomicReference<Object> result) {
        RxHttp.postForm("api/queryConfigByKey").add("key", key)
                .asClass(AdConfigModel.class).to(RxLife.toMain(screen.get()))
                .subscribe(result::set, result::set);
    }
}
