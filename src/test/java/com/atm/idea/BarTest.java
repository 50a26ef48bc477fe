/*
 * Exercises the navigation bar carried by the product detail page, and the scan flow it starts,
 * with a fresh server and a logged-in account for each test. Each test opens its own detail page
 * through detail(), clicks a bar button through Host, then checks the outcome in one of three
 * ways: the screen Host.follow returns, the intent Robolectric recorded, or the row margins that
 * margin() reads to track how the bar moves.
 */
package com.atm.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.CaptureResultActivity;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.SearchActivity;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.util.ScreenUtils;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 底部导航栏（商品详情页所带的 ATMFrameLayout）与扫码。
 */
@RunWith(RobolectricTestRunner.class)
public class BarTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.logIn("13800138001", "123456");
    }

    /**
     * Stopping the server after every test, including a failed one, lets the next setUp start a
     * fresh one.
     */
    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** 打开带导航栏的商品详情页，等栏上的按钮加进来。 */
    private static ShopDetailActivity detail() {
        Intent intent = new Intent();
        intent.putExtra("goodsId", "1");
        ShopDetailActivity detail = Host.start(ShopDetailActivity.class, intent);
        TextView price = (TextView) detail.findViewById(R.id.detail_spxq_txt_price);
        // The price is filled in after the page starts, and the test waits for the bar's service
        // button to appear. Waiting on both means later clicks and margin reads find a fully built
        // page.
        Host.waitFor(() -> detail.findViewById(R.id.navigate_kefu_btn) != null && price.getText().length() > 0);
        return detail;
    }

    private static int margin(Activity activity, int buttonId) {
        // Each bar button sits in a row view whose bottom margin positions the whole row. The cast
        // expects that row to be laid out inside a FrameLayout and would throw ClassCastException
        // otherwise.
        View row = (View) activity.findViewById(buttonId).getParent();
        return ((FrameLayout.LayoutParams) row.getLayoutParams()).bottomMargin;
    }

    @Test
    public void barButtonsOpenTheirScreensAndCloseTheCurrentOne() {
        int[] buttons = {R.id.navigate_main_btn, R.id.navigate_search_btn, R.id.navigate_accout_btn, R.id.navigate_chart_btn};
        Class<?>[] screens = {MenuActivity.class, SearchActivity.class, AccountManageActivity.class, ShopCarActivity.class};
        // A new detail page is opened on every pass because each click finishes the page it came
        // from, as the isFinishing assertion checks.
        for (int i = 0; i < buttons.length; i++) {
            ShopDetailActivity detail = detail();
            Host.click(detail, buttons[i]);
            Activity next = Host.follow(detail);
            assertEquals(screens[i], next.getClass());
            assertTrue(detail.isFinishing());
            // Only the cart screen is expected to receive a "click" extra of "another".
            if (next instanceof ShopCarActivity) assertEquals("another", next.getIntent().getStringExtra("click"));
        }
    }

    @Test
    public void centreRaisesTheBarMoreShowsSecondRowAndItFoldsBack() {
        ShopDetailActivity detail = detail();
        // The first row starts 60dp below its resting place. The centre button lifts it to a
        // margin of 0; the more button then raises the second row to +60dp while the first row
        // drops back to -60dp.
        int down = -ScreenUtils.dp2px(60);
        assertEquals(down, margin(detail, R.id.navigate_main_btn));
        Host.click(detail, R.id.navigate_center_btn);
        // The margin is polled rather than read once, since it need not change at the moment the
        // click returns.
        assertTrue(Host.waitFor(() -> margin(detail, R.id.navigate_main_btn) == 0));
        Host.click(detail, R.id.navigate_more_btn);
        assertTrue(Host.waitFor(() -> margin(detail, R.id.navigate_chart_btn) == ScreenUtils.dp2px(60)));
        assertTrue(Host.waitFor(() -> margin(detail, R.id.navigate_main_btn) == down));
    }

    @Test
    public void praiseShowsCoinsAndServiceButtonDials() {
        ShopDetailActivity detail = detail();
        TextView coins = (TextView) detail.findViewById(R.id.navigate_text_addmoney);
        boolean[] shown = {false};
        // The listener latches visibility with |=, so a brief appearance of the coins label still
        // counts even if it is hidden again before waitFor next checks.
        coins.getViewTreeObserver().addOnGlobalLayoutListener(() -> shown[0] |= coins.getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.detail_spxq_praise).performClick();
        assertTrue(Host.waitFor(() -> shown[0]));
        assertEquals("+1", coins.getText().toString());

        Host.click(detail, R.id.navigate_kefu_btn);
        // Robolectric records the call intent instead of dialing. Its data must be tel: followed
        // by the navigation_kefu_tel string resource.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + detail.getString(R.string.navigation_kefu_tel), call.getDataString());
    }

    @Test
    public void scanResultReachesCaptureResultAndCancelChangesNothing() {
        ShopDetailActivity detail = detail();
        // The result is queued before the scan button is clicked so the capture screen hands back
        // this URL.
        CaptureActivity.setNextResult("http://m.shop.example/mall/product-detail?ids=1");
        Host.click(detail, R.id.navigate_saomiao_btn);
        Activity camera = Host.follow(detail);
        assertTrue(camera instanceof CaptureActivity);
        // handBack delivers the capture screen's result to the detail page. The page then opens
        // CaptureResultActivity, which starts an ACTION_VIEW intent for the scanned URL.
        Host.handBack(detail, camera, 30);
        Activity result = Host.follow(detail);
        assertTrue(result instanceof CaptureResultActivity);
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.shop.example/mall/product-detail?ids=1", view.getDataString());

        // This second scan queues no new result, and the test expects the detail page to start
        // nothing after the hand back.
        Host.click(detail, R.id.navigate_saomiao_btn);
        Activity cancelled = Host.follow(detail);
        Host.handBack(detail, cancelled, 30);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void scannedPlainTextThatNoAppOpensIsShown() {
        // 像真机一样，没有应用能打开的 Intent 会抛出 ActivityNotFoundException
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShopDetailActivity detail = detail();
        CaptureActivity.setNextResult("创意天下会员卡 NO.0001");
        Host.click(detail, R.id.navigate_saomiao_btn);
        Host.handBack(detail, Host.follow(detail), 30);
        // Even when no app can open the scanned text, the result screen still opens and shows the
        // raw text as a toast.
        assertTrue(Host.follow(detail) instanceof CaptureResultActivity);
        assertEquals("创意天下会员卡 NO.0001", Host.toast());
    }
}
