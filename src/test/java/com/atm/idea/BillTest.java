/*
 * Drives the bill screens reached from the account screen: totals, period filtering, paged details
 * and cash withdrawal. Checks cover the visible texts and, for a withdrawal, the bills stored on
 * the server. Each test logs in itself, reaches BillActivity through openBill or through
 * openAccount plus openFrom, and waits with Host.waitFor for server-loaded texts before asserting.
 * For account 13800138001 the seeded bills give 450 coins in and 150 out, so 300 coins, and 620.50
 * cash in and 80.50 out, so ¥540.00.
 */
package com.atm.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.activity.WithdrawCashActivity;
import com.atm.idea.fragment.bill.BillDetailFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 账单：汇总、时间段筛选、明细、提现（从“我的账户”的账单按钮进入）。
 */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void totalsShowCoinsAndCashComputedFromRecords() {
        BillActivity bill = openBill(Host.logIn("13800138001", "123456"));
        // Waiting for the cash balance first means the totals have arrived before the other texts
        // are read; ¥540.00 is 620.50 minus 80.50.
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("¥540.00")));
        List<String> texts = Host.texts(bill);
        assertTrue(texts.contains(" 300 个"));
        assertTrue(texts.contains("创意币收入：450个"));
        assertTrue(texts.contains("创意币支出：150个"));
        assertTrue(texts.contains("现金收入：620.50"));
        assertTrue(texts.contains("现金支出：80.50"));
    }

    @Test
    public void historyButtonOpensPeriodMenuThatReloadsTotalsAndDetails() {
        // 一笔今天的现金收入，其余种子账单都在很久以前
        JsonObject recent = new JsonObject();
        recent.addProperty("billId", "90");
        recent.addProperty("userId", "1");
        recent.addProperty("kind", "cash");
        recent.addProperty("direction", "in");
        recent.addProperty("amount", 30);
        recent.addProperty("title", "本月分成");
        recent.addProperty("trade_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The row goes straight into the server's bills list before login, so the first load
        // already includes it, raising cash income from 620.50 to 650.50.
        Host.server.getStore().list("bills").add(recent);

        BillActivity bill = openBill(Host.logIn("13800138001", "123456"));
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("现金收入：650.50")));

        Host.click(bill, R.id.master_bar_history);
        // The history button shows the sliding period menu, and picking a period hides it again.
        assertTrue(bill.mMenu.mSlidingView.mIsShow);
        pickPeriod(bill, "近1个月");
        assertFalse(bill.mMenu.mSlidingView.mIsShow);
        // With the one-month period only today's 30 cash remains and coin income drops to 0. The
        // balance stays ¥570.00 (540.00 plus 30), so the balance is not limited to the period.
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("现金收入：30.00")));
        assertTrue(Host.texts(bill).contains("创意币收入：0个"));
        assertTrue(Host.texts(bill).contains("¥570.00"));

        // 回到汇总时时间段恢复为不限；在明细里再选时间段
        Host.click(bill, R.id.cash_earn);
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("￥30.00")));
        Host.click(bill, R.id.master_bar_back);
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("现金收入：650.50")));
        Host.click(bill, R.id.cash_earn);
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("￥650.50")));
        // Unfiltered, the cash income detail holds 3 records summing to 650.50.
        assertEquals(3, bill.mCenterFrag.mDatailFrag.mAdapter.getCount());
        Host.click(bill, R.id.master_bar_history);
        pickPeriod(bill, "近3个月");
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("￥30.00")));
        // The three-month period leaves only today's record, because every seeded bill is older.
        assertEquals(1, bill.mCenterFrag.mDatailFrag.mAdapter.getCount());
    }

    @Test
    public void summaryButtonOpensDetailsPagedWithPeriodSum() {
        BillActivity bill = openBill(Host.logIn("13800138001", "123456"));
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("创意币收入：450个")));

        Host.click(bill, R.id.create_earn);
        BillDetailFragment detail = bill.mCenterFrag.mDatailFrag;
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("450个")));
        assertTrue(Host.texts(bill).contains("创意币收入明细"));
        assertTrue(Host.texts(bill).contains("分享创意15创意币"));
        // The first page of details holds 10 rows.
        assertEquals(10, detail.mAdapter.getCount());

        // Clicking the list footer loads the next page, which for this account adds one row, so
        // the count reaches 11.
        detail.mList.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> detail.mAdapter.getCount() == 11));
        assertEquals("注册奖励", detail.mAdapter.mBillDetailList.getLast().getTitle());

        Host.click(bill, R.id.master_bar_back);
        // The summary fragment must be back in view and the detail one hidden before another
        // summary button is clicked.
        assertTrue(Host.waitFor(() -> bill.mCenterFrag.mBillFrag.isVisible() && !detail.isVisible()));
        Host.click(bill, R.id.cash_pay);
        // The cash spending detail shows the single seeded 80.50 purchase.
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("￥80.50")));
        assertTrue(Host.texts(bill).contains("购买商品¥80.50现金"));
    }

    @Test
    public void withdrawIsRecordedAndTheTotalsShowIt() {
        Activity menu = Host.logIn("13800138001", "123456");
        AccountManageActivity account = openAccount(menu);
        BillActivity bill = openFrom(account);
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("¥540.00")));

        // For this account the cash button opens the withdraw screen; the next test covers the
        // refusal below the minimum.
        Host.click(bill, R.id.btn_cash);
        WithdrawCashActivity withdraw = Host.follow(bill);
        assertTrue(Host.texts(withdraw).contains("可提现金额：¥540.00"));
        ((EditText) withdraw.findViewById(R.id.withdraw_et_money)).setText("100");
        ((EditText) withdraw.findViewById(R.id.withdraw_et_bank)).setText("中国工商银行");
        ((EditText) withdraw.findViewById(R.id.withdraw_et_card)).setText("6222020200001234567");
        ((EditText) withdraw.findViewById(R.id.withdraw_et_name)).setText("张小明");
        Host.click(withdraw, R.id.withdraw_btn_commit);
        // Success shows a toast and finishes the withdraw screen.
        assertTrue(Host.waitFor(() -> "提现申请已提交".equals(Host.toast())));
        assertTrue(withdraw.isFinishing());

        // The card number typed above identifies the new row, which must be a cash out of 100 for
        // user 1.
        JsonObject row = Host.server.getStore().find("bills", "bankCard", "6222020200001234567");
        assertEquals("1", row.get("userId").getAsString());
        assertEquals("cash", row.get("kind").getAsString());
        assertEquals("out", row.get("direction").getAsString());
        assertEquals(100, row.get("amount").getAsInt());

        // A new BillActivity is opened from the same account screen so the totals load again.
        // 540.00 minus 100 gives ¥440.00, and spending of 80.50 plus 100 gives 180.50.
        BillActivity again = openFrom(account);
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("¥440.00")));
        assertTrue(Host.texts(again).contains("现金支出：180.50"));
    }

    @Test
    public void withdrawUnderTheMinimumIsRefused() {
        // Account 13900139003 holds only ¥60.00 in cash.
        BillActivity bill = openBill(Host.logIn("13900139003", "654321"));
        assertTrue(Host.waitFor(() -> Host.texts(bill).contains("¥60.00")));

        Host.click(bill, R.id.btn_cash);
        assertEquals("可提现金额不足", Host.toast());
        // The refusal must happen without any screen being started.
        assertNull(shadowOf(bill).getNextStartedActivity());
    }

    /** 主菜单 → 我的账户 → 账单 */
    private static BillActivity openBill(Activity menu) {
        return openFrom(openAccount(menu));
    }

    private static AccountManageActivity openAccount(Activity menu) {
        Host.click(menu, R.id.menu_btn_wdzh);
        return Host.follow(menu);
    }

    private static BillActivity openFrom(AccountManageActivity account) {
        // Host.follow returns the screen that the zhgl_bill_all click started, typed as the caller
        // expects.
        Host.click(account, R.id.zhgl_bill_all);
        return Host.follow(account);
    }

    /** 在右侧的时间段菜单里点一行 */
    private static void pickPeriod(BillActivity bill, String label) {
        ListView list = (ListView) bill.findViewById(R.id.category_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by comparing the label with the adapter's item, so the label must
            // equal a menu entry exactly.
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                // settle runs before returning so the caller sees the state after the click has
                // been handled.
                Host.settle();
                return;
            }
        }
        // A label that matches no row fails the test and names the label.
        throw new AssertionError("no period " + label);
    }
}
