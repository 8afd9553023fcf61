/*
 * Drives the VIP purchase page as a newly registered user. vipPage registers through
 * ScreenTest.register, opens the mine page, taps its VIP icon, follows the started intent into
 * VipActivity and waits until the prices have loaded. The tests then check three things: the
 * loaded prices and how picking a plan changes the pay button's label; that an unpaid payment
 * keeps the user non-VIP; and that a paid one makes the user VIP. Payment is marked paid through
 * WechatPayTools.setPaidForTest, which ScreenTest resets to false after each test.
 */
package com.dalravik.converter.loginAndVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalravik.converter.R;
import com.dalravik.converter.activity.MineActivity;
import com.dalravik.converter.activity.PrivacyActivity;
import com.dalravik.converter.loginAndVip.ui.VipActivity;
import com.dalravik.converter.loginAndVip.wechatpay.WechatPayTools;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends ScreenTest {

    /** Logs a new user in and opens the VIP page from the mine page, prices loaded. */
    private static VipActivity vipPage() {
        register(newAccount(), "secret1");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        click(mine, R.id.ivVip);
        VipActivity screen = follow(mine, VipActivity.class);
        // Prices load asynchronously, so this polls until the third price text is non-empty,
        // passing a 10000 ms limit to TestMedia.await.
        TestMedia.await(() -> text(screen, R.id.tv_vip_price3).length() > 0, 10000);
        return screen;
    }

    @Test
    public void threePricesLoadAndEachPlanIsSelectable() {
        VipActivity screen = vipPage();
        assertEquals("¥98", text(screen, R.id.tv_vip_price3));
        assertEquals("¥198", text(screen, R.id.tv_19_price_old));
        assertEquals("¥58", text(screen, R.id.tv_vip_price2));
        assertEquals("¥18", text(screen, R.id.tv_vip_price1));
        // The pay button repeats the selected plan's price, and line_1 at ¥98 is the plan selected
        // when the page opens.
        assertEquals("¥98  开通VIP", text(screen, R.id.tv_open_vip_price));
        click(screen, R.id.line_2);
        assertTrue(screen.findViewById(R.id.line_2).isSelected());
        assertEquals("¥58  开通VIP", text(screen, R.id.tv_open_vip_price));
        click(screen, R.id.line_3);
        // Selecting line_3 clears line_2's selection, and the button label follows to ¥18.
        assertFalse(screen.findViewById(R.id.line_2).isSelected());
        assertEquals("¥18  开通VIP", text(screen, R.id.tv_open_vip_price));
        click(screen, R.id.line_1);
        assertEquals("¥98  开通VIP", text(screen, R.id.tv_open_vip_price));
        click(screen, R.id.tv_3_privacy);
        // The default of -1 makes a missing type extra fail, as it must differ from the expected
        // 2.
        assertEquals(2, follow(screen, PrivacyActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void unpaidPaymentLeavesUserNonVip() {
        VipActivity screen = vipPage();
        click(screen, R.id.tv_open_vip_price);
        assertTrue(dialogText().contains("未支付"));
        assertFalse(screen.isFinishing());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void paidPaymentMakesUserVip() {
        VipActivity screen = vipPage();
        click(screen, R.id.line_2);
        // Plan line_2 is chosen before payment is marked paid, and vipType "1" is expected for it
        // below.
        WechatPayTools.setPaidForTest(true);
        click(screen, R.id.tv_open_vip_price);
        awaitFinish(screen);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("1", UserManager.getInstance().getUser().getVipType());

        // A second VIP page, opened directly while the user is now VIP, answers the pay tap with a
        // dialog instead of another purchase.
        VipActivity again = Robolectric.buildActivity(VipActivity.class).setup().get();
        click(again, R.id.tv_open_vip_price);
        assertTrue(dialogText().contains("您已经是会员了"));
    }
}
