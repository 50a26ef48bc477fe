/*
 * End-to-end Robolectric tests for the shopping cart, address management, order submission and
 * payment screens. Each test logs in through Host and starts a screen with the intent extras it
 * needs. It then taps real views and checks two things: the text on screen and the rows that
 * Host.server's Store holds afterwards. The server is started before every test and stopped after
 * it. The static next-result setters on PayTask and PayActivity are cleared in tearDown so that a
 * queued answer cannot leak into the next test. The private helpers at the bottom poll through
 * Host.waitFor, because list rows, dialogs and started intents only appear once asynchronous
 * requests have come back.
 */
package com.atm.idea;

import static com.atm.idea.Host.tap;
import static com.atm.idea.Host.text;
import static com.atm.idea.Host.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.AdderssEditActivity;
import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.BalancePayAcivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.PayBackActivity;
import com.atm.idea.activity.SelectPayActivity;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.activity.ZYFriendActivity;
import com.atm.idea.activity.ZZYFDetailActivity;
import com.atm.idea.adpter.DDGLAdapter;
import com.atm.idea.fragment.order.OrderManagerFragment;
import com.atm.idea.bean.SelectAreaInfo;
import com.atm.idea.stub.server.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车、收货地址、下单与付款：加入购物车、购物车（两个标签、勾选与合计、改数量、删除、移入关注）、收货地址
 * （列表、删除、设为默认、新增）、结算/立即购买/赠送/预售支持下单、银联与支付宝（替身默认答未付款）、
 * 余额/创意币/余额加第三方付款。每个用例从应用打开它的界面开始，经真实的请求到后台替身。
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any activity is created, because the screens send their
        // first requests while they start.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // failedPaymentRequestsLeaveBackWorking stops and restarts the server itself, so this stop
        // also covers a server that test started again.
        Host.stopServer();
        // Null drops any queued Alipay status, so the next test gets the default answer again,
        // which the tests treat as unpaid.
        PayTask.setNextResultStatus(null);
        // UnionPay keeps a queued result in the same static way, so it is cleared here as well.
        PayActivity.setNextResult(null);
    }

    /** 商品详情“立即购买”弹出框选颜色、规格、数量，加入购物车；确认对话框打开购物车，新行在列 */
    @Test
    public void addToCartFromDetailPopupThenOpenCart() {
        // This login maps to userId 1 in the Store, as the cart row's userId check below confirms.
        Host.logIn("13800138001", "123456");
        ShopDetailActivity detail = goods("7", false);
        Host.click(detail, R.id.detail_btn_buy);
        View popup = popup();
        pick(popup, R.id.spxq_popw_gv_sylte, "蓝色");
        pick(popup, R.id.spxq_popw_gv_type, "L");
        // The quantity starts at 1, so one tap on add makes it 2; the 158.0 total therefore
        // implies a unit price of 79.0.
        tap(popup.findViewById(R.id.item_shopcar_btn_add));
        assertEquals("¥158.0", text(popup, R.id.detail_spxq_popw_price_total));

        // Confirm sends the cart request; the success dialog's confirm button is what opens the
        // cart screen.
        tap(popup.findViewById(R.id.spxq_popw_btn_confirm));
        tap(dialog("已成功加入购物车").findViewById(R.id.h3_atm_dialog_confirm));
        // follow returns the activity that the detail screen just started.
        ShopCarActivity car = Host.follow(detail);
        assertTrue(Host.waitFor(() -> shows(car, "蓝色")));
        assertTrue(shows(car, "普通商品3"));
        // The newly added row is expected at position 0, ahead of the cart rows that were already
        // seeded.
        assertEquals("纯棉印花T恤", text(row(car, R.id.shopcar_lv, 0), R.id.item_shopcar_tv_title));
        assertEquals("L", text(row(car, R.id.shopcar_lv, 0), R.id.item_shopcar_tv_type));
        assertEquals("¥158.0", text(row(car, R.id.shopcar_lv, 0), R.id.item_shopcar_tv_price));

        // last returns the most recently appended Store row, which is the cart line this flow
        // created.
        JsonObject cart = last("carts");
        assertEquals("1", Store.str(cart, "userId"));
        assertEquals("7", Store.str(cart, "goodsId"));
        assertEquals("蓝色", Store.str(cart, "color"));
        assertEquals("L", Store.str(cart, "specification"));
        assertEquals("2", Store.str(cart, "buyNum"));
        // totalPrice is stored as a number, not a string, so it is read as a double and compared
        // with a small tolerance.
        assertEquals(158.0, cart.get("totalPrice").getAsDouble(), 0.001);
    }

    /** 单价带角分的商品：弹出框里按数量算的合计没有浮点尾数 */
    @Test
    public void detailPopupTotalOfPriceWithCents() {
        // The price is changed in the Store before the screen opens, so the detail request returns
        // 19.9. One starting unit plus two taps gives 3 × 19.9. The assertion requires exactly
        // 59.7, with no binary rounding tail.
        Host.server.getStore().find("goods", "goodsId", "7").addProperty("price", 19.9);
        Host.logIn("13800138001", "123456");
        ShopDetailActivity detail = goods("7", false);
        Host.click(detail, R.id.detail_btn_buy);
        View popup = popup();
        tap(popup.findViewById(R.id.item_shopcar_btn_add));
        tap(popup.findViewById(R.id.item_shopcar_btn_add));
        assertEquals("¥59.7", text(popup, R.id.detail_spxq_popw_price_total));
    }

    /** 购物车两个标签与计数；勾选一行、全选，合计跟着变；加数量改到服务器；创意币标签以创意币计 */
    @Test
    public void cartTabsChecksTotalsAndQuantity() {
        // cart() waits for the seeded rows. The tab labels carry counts: two cash items and one
        // coin item.
        ShopCarActivity car = cart();
        assertTrue(shows(car, "普通商品2"));
        assertTrue(shows(car, "创意币商品1"));
        assertEquals("便携蓝牙音箱", text(row(car, R.id.shopcar_lv, 0), R.id.item_shopcar_tv_title));

        // Checking only row 0, the speaker, makes the total 249.0.
        tap(row(car, R.id.shopcar_lv, 0).findViewById(R.id.item_shopcar_btn));
        assertEquals("¥249.0", text(car, R.id.shopcar_price_tv));
        // Select-all adds the shirt row, which is 2 units at 79.0 = 158.0, so the total becomes
        // 249 + 158 = 407.
        Host.click(car, R.id.shopcar_checbox_btn);
        assertEquals("¥407.0", text(car, R.id.shopcar_price_tv));

        ShadowToast.reset();
        tap(row(car, R.id.shopcar_lv, 1).findViewById(R.id.item_shopcar_btn_add));
        assertTrue(waitToast("修改购物车成功"));
        assertEquals("¥486.0", text(car, R.id.shopcar_price_tv));
        JsonObject shirt = Host.server.getStore().find("carts", "shopCarId", "1");
        assertEquals("3", Store.str(shirt, "buyNum"));
        assertEquals(237.0, shirt.get("totalPrice").getAsDouble(), 0.001);

        // On the coin tab, the row price keeps its decimal ("200.0") but the footer total is shown
        // as a whole number of coins.
        Host.click(car, R.id.shopcar_chaungyi);
        assertTrue(Host.waitFor(() -> shows(car, "创意马克杯")));
        assertEquals("创意币200.0", text(row(car, R.id.shopcar_lv, 0), R.id.item_shopcar_tv_price));
        assertEquals("创意币200", text(car, R.id.shopcar_price_tv));
        // Switching back must give the same 486.0, so changing tabs keeps both the checks and the
        // new quantity.
        Host.click(car, R.id.shopcar_normal);
        assertTrue(Host.waitFor(() -> shows(car, "纯棉印花T恤")));
        assertEquals("¥486.0", text(car, R.id.shopcar_price_tv));
    }

    /** 删除一行、把一行移入我的关注：服务器删去购物车行、记下关注，列表和计数刷新 */
    @Test
    public void cartDeleteAndMoveToFavourites() {
        ShopCarActivity car = cart();
        ShadowToast.reset();
        // Row 0 is shopCarId 2. Deleting it makes the cash tab count drop from 2 to 1.
        tap(row(car, R.id.shopcar_lv, 0).findViewById(R.id.item_shopcar_btn_dele));
        assertTrue(waitToast("删除成功"));
        assertTrue(Host.waitFor(() -> shows(car, "普通商品1")));
        assertNull(Host.server.getStore().find("carts", "shopCarId", "2"));

        // After the delete, the shirt (goodsId 7, shopCarId 1) is row 0. Moving it to favourites
        // must both remove the cart row and add a collect row.
        tap(row(car, R.id.shopcar_lv, 0).findViewById(R.id.item_shopcar_btn_favorite));
        assertTrue(waitToast("关注成功"));
        assertTrue(Host.waitFor(() -> shows(car, "普通商品0")));
        assertFalse(shows(car, "纯棉印花T恤"));
        assertNull(Host.server.getStore().find("carts", "shopCarId", "1"));
        // The user may have other collects, so the loop ORs every row and passes if any row
        // matches goods 7 with kind "goods".
        boolean followed = false;
        for (JsonObject c : Host.server.getStore().findAll("collects", "userId", "1")) {
            followed |= "7".equals(Store.str(c, "goodsId")) && "goods".equals(Store.str(c, "kind"));
        }
        assertTrue(followed);
    }

    /** 没有勾选任何一行时结算：提示，不打开地址页 */
    @Test
    public void checkoutWithNoRowCheckedIsRefused() {
        ShopCarActivity car = cart();
        ShadowToast.reset();
        Host.click(car, R.id.shopcar_btn_commit);
        assertEquals("请选择订单", Host.toast());
        // No started intent means the address screen was never opened.
        assertNull(shadowOf(car).getNextStartedActivity());
        // The back button on the same screen must still finish it.
        Host.click(car, R.id.master_bar_back);
        assertTrue(car.isFinishing());
    }

    /** 购物车“收货地址”：列表、设为默认、删除（确认后）、新增（省市区取自地区表），回来后新地址在列 */
    @Test
    public void addressesListDefaultDeleteAndAdd() {
        ShopCarActivity car = cart();
        Host.click(car, R.id.master_bar_address);
        AdderssManageActivity addresses = Host.follow(car);
        // Each row shows the province, city, district and street joined with no separators.
        assertTrue(Host.waitFor(() -> shows(addresses, "北京市北京市海淀区中关村大街1号")));
        assertTrue(shows(addresses, "收货人：张小明   13800138001\n广东省广州市天河区天河路100号"));

        // Checking row 1 (addressId 2) makes it the default. The server sets it to status 1 and
        // the former default (addressId 1) to status 0, so only one address is default.
        tap(row(addresses, R.id.address_manage_lv, 1).findViewById(R.id.item_address_cbox));
        assertTrue(Host.waitFor(() -> "1".equals(status("2"))));
        assertEquals("0", status("1"));

        tap(row(addresses, R.id.address_manage_lv, 0).findViewById(R.id.item_address_manage_btn_dele));
        // Toasts are reset after the delete tap but before the confirm tap, because the success
        // toast only comes with the server's reply.
        ShadowToast.reset();
        tap(dialog("确定要删除吗？").findViewById(R.id.h3_atm_dialog_confirm));
        assertTrue(waitToast("删除成功"));
        assertTrue(Host.waitFor(() -> !shows(addresses, "天河路100号")));
        assertNull(Host.server.getStore().find("addresses", "addressId", "1"));

        // The province, city and district pickers read the local area table, so it must be fully
        // imported before the edit screen opens.
        waitAreas();
        // The add button sits inside a list row. After the delete, only row 0 is left.
        tap(row(addresses, R.id.address_manage_lv, 0).findViewById(R.id.item_address_manage_btn_add));
        AdderssEditActivity edit = Host.follow(addresses);
        chooseArea(edit, "浙江省", "杭州市", "西湖区");
        fill(edit, "文三路90号", "310012", "李四", "13700000000");
        // Ticking this box saves the new address as the default. This is checked below: the new
        // address has status 1 and addressId 2 is back to 0.
        Host.click(edit, R.id.address_edit_cb);
        ShadowToast.reset();
        Host.click(edit, R.id.address_edit_btn_save);
        assertTrue(waitToast("保存成功"));
        assertTrue(edit.isFinishing());

        // The list reloads only when the screen resumes, and Robolectric does not resume it on its
        // own after the edit screen finishes.
        backTo(addresses);
        assertTrue(Host.waitFor(() -> shows(addresses, "浙江省杭州市西湖区文三路90号")));
        assertTrue(shows(addresses, "收货人：李四   13700000000\n浙江省杭州市西湖区文三路90号"));
        JsonObject added = last("addresses");
        assertEquals("1", Store.str(added, "userId"));
        assertEquals("310012", Store.str(added, "postCode"));
        assertEquals("1", Store.str(added, "status"));
        assertEquals("0", status("2"));
    }

    /** 新增地址时空着的项：按顺序提示，不发请求 */
    @Test
    public void emptyAddressFieldIsRefused() {
        // This second account has no addresses. The list then holds a single row, and that row
        // only offers "add".
        Host.logIn("xiaohong@example.com", "abcdef");
        AdderssManageActivity addresses = Host.start(AdderssManageActivity.class);
        ListView list = (ListView) addresses.findViewById(R.id.address_manage_lv);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 && shows(addresses, "新增收货地址")));
        tap(row(addresses, R.id.address_manage_lv, 0).findViewById(R.id.item_address_cbox));
        // Checking that empty row gives the "choose an address" prompt instead of making anything
        // default.
        assertTrue(shows(addresses, "请选择收货地址"));
        waitAreas();
        tap(row(addresses, R.id.address_manage_lv, 0).findViewById(R.id.item_address_manage_btn_add));
        AdderssEditActivity edit = Host.follow(addresses);
        // The row count is taken before saving, so the end can prove that no refused save reached
        // the server.
        int before = Host.server.getStore().list("addresses").size();

        // With every field empty, the first message is about the area. Validation checks the area
        // before the other fields.
        Host.click(edit, R.id.address_edit_btn_save);
        assertEquals("地址不能为空!", Host.toast());
        chooseArea(edit, "广东省", "深圳市", "南山区");
        // Everything except the phone is filled in, so the next refusal must name the phone.
        fill(edit, "科技园1号", "518000", "李小红", "");
        Host.click(edit, R.id.address_edit_btn_save);
        assertEquals("请填写收件人电话!", Host.toast());
        assertFalse(edit.isFinishing());
        assertEquals(before, Host.server.getStore().list("addresses").size());
    }

    /** 地址选择：改选没有下辖区的城市后不再列出上一个城市的区；重选同一省份保留已选的市和区 */
    @Test
    public void addressPickerAfterChangedCityOrSameProvince() {
        Host.logIn("13800138001", "123456");
        waitAreas();
        // Adds a city row straight into the xUtils table. It sits under the same topno as the
        // province chosen next, so it appears in that province's city list, and no district rows
        // point to it.
        DbUtils.create(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
                "INSERT INTO com_atm_idea_bean_SelectAreaInfo (no, areaname, topno, arealevel) VALUES (?, ?, ?, ?)",
                new Object[] {"441900", "东莞市", "440000", "2"});
        AdderssEditActivity edit = Host.start(AdderssEditActivity.class);
        chooseArea(edit, "广东省", "广州市", "天河区");
        pickArea(edit, R.id.address_btn_city, "东莞市");
        Host.click(edit, R.id.address_btn_area);
        // The latest popup is the city one, which closed after the pick. Its not showing proves
        // the area button opened no new list for a city with no districts.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        pickArea(edit, R.id.address_btn_city, "广州市");
        pickArea(edit, R.id.address_btn_area, "天河区");
        // Choosing the same province again must keep the city and district; the saved text below
        // still contains both.
        pickArea(edit, R.id.address_btn_prov, "广东省");
        fill(edit, "体育西路1号", "510000", "王五", "13600000000");
        ShadowToast.reset();
        Host.click(edit, R.id.address_edit_btn_save);
        assertTrue(waitToast("保存成功"));
        assertEquals("广东省广州市天河区体育西路1号", Store.str(last("addresses"), "text"));
    }

    /** 购物车结算：现金商品下单后到选择支付方式，创意币商品下单后到创意币支付；订单存下，购物车行移出 */
    @Test
    public void checkoutFromCartSubmitsOrderThenOpensPayment() {
        ShopCarActivity car = cart();
        // Only the speaker row (249.0) is checked, so the order total is 249.0.
        tap(row(car, R.id.shopcar_lv, 0).findViewById(R.id.item_shopcar_btn));
        Host.click(car, R.id.shopcar_btn_commit);
        AdderssManageActivity addresses = Host.follow(car);
        assertTrue(Host.waitFor(() -> shows(addresses, "收货人：张小明")));
        assertTrue(shows(addresses, "合计：¥249.0"));
        Host.click(addresses, R.id.address_manage_btn_commit);
        SelectPayActivity pay = Host.follow(addresses);
        assertEquals("订单提交成功", Host.toast());
        // The payment screen gets orderId, which is used to look up the order the server created.
        String orderId = pay.getIntent().getStringExtra("orderId");
        assertEquals("249.0", pay.getIntent().getStringExtra("productTotlePrice"));
        JsonObject order = order(orderId);
        assertEquals("4", Store.str(order, "goodsId"));
        // "y" is the unpaid status throughout these tests; "p" is what payment sets.
        assertEquals("y", Store.str(order, "status"));
        assertEquals("广东省广州市天河区天河路100号", Store.str(order, "buy_address"));
        assertEquals(pay.getIntent().getStringExtra("orderNo"), Store.str(order, "orderNo"));
        // Submitting the order removes the ordered cart row (shopCarId 2).
        assertNull(Host.server.getStore().find("carts", "shopCarId", "2"));

        Host.click(car, R.id.shopcar_chaungyi);
        assertTrue(Host.waitFor(() -> shows(car, "创意马克杯")));
        // Select-all on the coin tab checks the single coin item, worth 200 coins.
        Host.click(car, R.id.shopcar_checbox_btn);
        Host.click(car, R.id.shopcar_btn_commit);
        AdderssManageActivity coinAddresses = Host.follow(car);
        assertTrue(Host.waitFor(() -> shows(coinAddresses, "合计：创意币   200")));
        Host.click(coinAddresses, R.id.address_manage_btn_commit);
        // A coin order skips the payment-method screen and goes straight to BalancePayAcivity with
        // isCoinFlag set.
        BalancePayAcivity coins = Host.follow(coinAddresses);
        assertTrue(coins.getIntent().getBooleanExtra("isCoinFlag", false));
        JsonObject coinOrder = order(coins.getIntent().getStringExtra("orderId"));
        assertEquals("13", Store.str(coinOrder, "goodsId"));
        assertEquals("chuaangyibi", Store.str(coinOrder, "payModel"));
    }

    /** 商品详情立即购买：选好后到收货地址页，提交订单后到选择支付方式 */
    @Test
    public void buyNowFromDetailSubmitsOrderFromAddressScreen() {
        Host.logIn("13800138001", "123456");
        ShopDetailActivity detail = goods("4", false);
        Host.click(detail, R.id.detail_btn_buy);
        // In this flow, the button with the cancel id is the one that goes on to buy; the gift
        // test relies on the same button.
        tap(popup().findViewById(R.id.spxq_popw_btn_cancel));
        AdderssManageActivity addresses = Host.follow(detail);
        assertTrue(Host.waitFor(() -> shows(addresses, "收货人：张小明")));
        assertTrue(shows(addresses, "合计：¥249.0"));
        // Buying now creates a temporary cart row and passes its id along. The order must
        // reference that id, and the row must be gone afterwards.
        String shopCarId = addresses.getIntent().getStringExtra("shopCarId");

        Host.click(addresses, R.id.address_manage_btn_commit);
        SelectPayActivity pay = Host.follow(addresses);
        JsonObject order = order(pay.getIntent().getStringExtra("orderId"));
        assertEquals(shopCarId, Store.str(order, "shopCarId"));
        assertEquals("便携蓝牙音箱", Store.str(order, "goodsName"));
        assertEquals("黑色", Store.str(order, "opt_style"));
        assertEquals(249.0, order.get("totalPrice").getAsDouble(), 0.001);
        assertNull(Host.server.getStore().find("carts", "shopCarId", shopCarId));
    }

    /** 送给好友：确认后弹出框里只有购买，直接下单（地址留空待好友填），到选择支付方式并带赠送标记 */
    @Test
    public void giftPurchaseSubmitsOrderWithoutAddress() {
        Host.logIn("13800138001", "123456");
        ShopDetailActivity detail = goods("3", false);
        Host.click(detail, R.id.detail_btn_gift);
        tap(dialog("确定购买该商品吗？").findViewById(R.id.h3_atm_dialog_confirm));
        View popup = popup();
        // A gift only shows the buy button; the add-to-cart confirm button is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.spxq_popw_btn_confirm).getVisibility());
        tap(popup.findViewById(R.id.spxq_popw_btn_cancel));
        SelectPayActivity pay = Host.follow(detail);
        assertTrue(pay.getIntent().getBooleanExtra("sendFlag", false));
        JsonObject order = order(pay.getIntent().getStringExtra("orderId"));
        assertEquals("陶瓷香薰炉", Store.str(order, "goodsName"));
        // A gift order is stored with an empty address, because the friend fills it in later.
        assertEquals("", Store.str(order, "buy_address"));
        assertEquals("y", Store.str(order, "status"));
    }

    /** 预售回报方式：支持两份，地址页提交预售订单，余额付款后回报方式的支持人数加二 */
    @Test
    public void presaleTierOrderPaidByBalanceCountsSupporters() {
        Host.logIn("13800138001", "123456");
        Intent intent = new Intent();
        intent.putExtra("goodsId", "16");
        ZZYFDetailActivity detail = Host.start(ZZYFDetailActivity.class, intent);
        assertTrue(Host.waitFor(() -> shows(detail, "我要支持")));
        Host.click(detail, R.id.detail_btn_support);
        PayBackActivity payBack = Host.follow(detail);
        ListView tiers = (ListView) payBack.findViewById(R.id.payback_listview);
        // The tier list loads asynchronously and is only usable once all three tiers are present.
        assertTrue(Host.waitFor(() -> tiers.getAdapter() != null && tiers.getAdapter().getCount() == 3));
        View standard = row(payBack, R.id.payback_listview, 1);
        // One tap raises the support count of tier row 1 to 2. Support_id then sends that
        // selection to the address screen.
        tap(standard.findViewById(R.id.item_shopcar_btn_add));
        tap(standard.findViewById(R.id.support_id));
        AdderssManageActivity addresses = Host.follow(payBack);
        assertTrue(Host.waitFor(() -> shows(addresses, "收货人：张小明")));
        Host.click(addresses, R.id.address_manage_btn_commit);
        SelectPayActivity pay = Host.follow(addresses);
        assertEquals("2", pay.getIntent().getStringExtra("presellId"));
        String orderId = pay.getIntent().getStringExtra("orderId");
        assertEquals("presell", Store.str(order(orderId), "orderType"));
        // Two supports make the presale order 398.0, which means 199.0 per support.
        assertEquals(398.0, order(orderId).get("totalPrice").getAsDouble(), 0.001);

        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity balance = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(balance, "¥ 540.0")));
        // img_chuangyi is the tick that chooses paying from the balance; without it, payment is
        // refused, as the balance test shows.
        Host.click(balance, R.id.img_chuangyi);
        Host.click(balance, R.id.chuangyi_btn_pay);
        assertNotNull(dialog("您选购的商品已经购买成功"));
        assertEquals("p", Store.str(order(orderId), "status"));
        JsonObject tier = Host.server.getStore().find("presellPrices", "presellPriceId", "2");
        // After payment, the tier's supportNum has risen by the two supports that were ordered.
        assertEquals("14", Store.str(tier, "supportNum"));
    }

    /** 银联：替身答“取消”，订单仍未付款并提示；测试让它答“成功”后 payForOrder 把订单记为已付款，转到订单管理；赠送的订单弹出分享对话框 */
    @Test
    public void unionPayUnpaidByDefaultThenPaidWhenStandInSaysSuccess() {
        SelectPayActivity pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_chuxu);
        PayActivity union = Host.follow(pay);
        // The request for the UnionPay screen carries a transaction number whose prefix is "TN".
        assertEquals("TN", union.getIntent().getStringExtra("tn").substring(0, 2));
        // With no result queued, the returned result reads as cancelled. The screen shows a dialog
        // and the order stays "y".
        Host.handBack(pay, union, 10);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("用户取消了支付", shadowOf(notice).getMessage().toString());
        assertEquals("y", Store.str(order("1001"), "status"));
        notice.dismiss();

        // The bill count is noted so the check below can show that a third-party payment adds no
        // bill.
        int bills = Host.server.getStore().list("bills").size();
        // Queuing "success" makes the next return read as paid. The order then becomes "p" with
        // payType "third", and the app moves on to order management.
        PayActivity.setNextResult("success");
        Host.click(pay, R.id.select_pay_chuxu);
        union = Host.follow(pay);
        Host.handBack(pay, union, 10);
        Intent next = nextStarted(pay);
        assertEquals(OrderManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p", Store.str(order("1001"), "status"));
        assertEquals("third", Store.str(order("1001"), "payType"));
        assertEquals(bills, Host.server.getStore().list("bills").size());

        // 赠送的订单付款后弹出分享对话框，“确定”打开赠送好友并带上订单号
        Bundle gift = payExtras("1006", "258.0");
        gift.putBoolean("sendFlag", true);
        pay = Host.start(SelectPayActivity.class, new Intent().putExtras(gift));
        PayActivity.setNextResult("success");
        Host.click(pay, R.id.select_pay_chuxu);
        Host.handBack(pay, Host.follow(pay), 10);
        // The share dialog appears after the payment request returns, so the test waits until it
        // is showing.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The right-hand button of the share dialog opens the friend screen and passes the order
        // id along.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_share_right));
        Intent friend = nextStarted(pay);
        assertEquals(ZYFriendActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals("1006", friend.getStringExtra("orderId"));
    }

    /** 支付宝：替身答未付款（6001），提示“支付失败”，订单仍未付款；答 9000 后订单记为已付款 */
    @Test
    public void alipayUnpaidByDefaultThenPaidWhenStandInSays9000() {
        SelectPayActivity pay = selectPay("1001", "68.0");
        ShadowToast.reset();
        // With nothing queued, Alipay's answer counts as a failure: the screen shows a toast and
        // the order stays "y".
        Host.click(pay, R.id.select_pay_zhifu);
        assertTrue(waitToast("支付失败"));
        assertEquals("y", Store.str(order("1001"), "status"));

        // 9000 is the status the app treats as paid. The order becomes "p" and its payno is filled
        // in.
        PayTask.setNextResultStatus("9000");
        Host.click(pay, R.id.select_pay_zhifu);
        Intent next = nextStarted(pay);
        assertEquals(OrderManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p", Store.str(order("1001"), "status"));
        assertFalse(Store.str(order("1001"), "payno").isEmpty());
    }

    /** 余额付款：显示余额，勾选后付款，记一笔现金支出，订单已付款 */
    @Test
    public void balancePaysOrderAndRecordsSpending() {
        SelectPayActivity pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity balance = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(balance, "¥ 540.0")));
        // The amount in this line has no decimals: 68.0 is shown as "68".
        assertTrue(shows(balance, "使用账户余额支付68元"));

        // Paying before the balance is ticked is refused with a prompt and no request.
        Host.click(balance, R.id.chuangyi_btn_pay);
        assertEquals("请勾选进行支付!", Host.toast());
        Host.click(balance, R.id.img_chuangyi);
        Host.click(balance, R.id.chuangyi_btn_pay);
        assertNotNull(dialog("您选购的商品已经购买成功"));
        assertEquals("p", Store.str(order("1001"), "status"));
        // A balance payment records one cash "out" bill for the full 68.0.
        JsonObject bill = last("bills");
        assertEquals("cash", Store.str(bill, "kind"));
        assertEquals("out", Store.str(bill, "direction"));
        assertEquals(68.0, bill.get("amount").getAsDouble(), 0.001);

        // 订单管理的“已付款”一栏列出这张订单
        OrderManagerFragment.mCurStateFlag = 1;
        Activity hub = Host.start(AccountManageActivity.class);
        Host.click(hub, R.id.zhgl_order_managerger);
        OrderManagerActivity orders = Host.follow(hub);
        // The list has a header view, so the adapter comes wrapped and must be unwrapped to reach
        // the DDGLAdapter.
        DDGLAdapter cards = (DDGLAdapter) ((HeaderViewListAdapter) orders.mCenterFrag.mList.getAdapter()).getWrappedAdapter();
        // The order list loads asynchronously, so the test waits until the adapter's helper list
        // holds this order's number.
        assertTrue(Host.waitFor(() -> cards.mMapHelperList.contains("201606181001")));
        OrderManagerFragment.mCurStateFlag = 0;
    }

    /** 创意币付款：显示创意币余额，付款后记一笔创意币支出，订单已付款 */
    @Test
    public void coinsPayCoinOrder() {
        SelectPayActivity.selectActivity = null; // 新进程里还没打开过选择支付方式
        BalancePayAcivity coins = coinPay("1005", "200.0");
        // The coin balance for this user is shown as 300.
        assertTrue(Host.waitFor(() -> shows(coins, "300个")));
        assertTrue(shows(coins, "支付200枚创意币"));
        Host.click(coins, R.id.img_chuangyi);
        ShadowToast.reset();
        Host.click(coins, R.id.chuangyi_btn_pay);
        assertTrue(waitToast("恭喜你,订单完成!"));
        Dialog done = dialog("您选购的商品已经购买成功");
        assertEquals("p", Store.str(order("1005"), "status"));
        JsonObject bill = last("bills");
        assertEquals("coin", Store.str(bill, "kind"));
        assertEquals("out", Store.str(bill, "direction"));
        // The coin bill's amount is an integer count of coins, here 200.
        assertEquals(200, bill.get("amount").getAsInt());

        // Cancelling the done dialog returns to the cart with click "other" and finishes the coin
        // screen.
        tap(done.findViewById(R.id.h3_atm_dialog_cancel));
        Intent back = nextStarted(coins);
        assertEquals(ShopCarActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("other", back.getStringExtra("click"));
        assertTrue(coins.isFinishing());
    }

    /** 余额不够：只用余额付被拒；勾选余额再用支付宝付其余部分，余额全部用上，订单已付款 */
    @Test
    public void balanceTooLowThenBalancePlusAlipayPays() {
        // This outside spend lowers the cash balance from 540 to 40. Against a 68.0 order, 40.0
        // comes from the balance and 28.0 is left for another method.
        spend("cash", 500);
        SelectPayActivity pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity balance = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(balance, "使用账户余额支付40.0元,剩余的28.0元可用其他方式支付")));
        // The split shows Alipay on the balance screen itself, for paying the remainder.
        assertEquals(View.VISIBLE, balance.findViewById(R.id.select_pay_zhifu).getVisibility());
        int bills = Host.server.getStore().list("bills").size();

        Host.click(balance, R.id.img_chuangyi);
        Host.click(balance, R.id.chuangyi_btn_pay);
        // The balance alone cannot cover 68.0, so payment is refused and neither the order nor the
        // bills change.
        assertEquals("账户余额不足,或勾选其它支付方式!", Host.toast());
        assertEquals("y", Store.str(order("1001"), "status"));
        assertEquals(bills, Host.server.getStore().list("bills").size());

        // Paying with the tick and Alipay together makes the order "mix". The newest bill takes
        // the full 40.0 balance, and Alipay supplies the payno.
        PayTask.setNextResultStatus("9000");
        Host.click(balance, R.id.select_pay_zhifu);
        assertNotNull(dialog("您选购的商品已经购买成功"));
        assertEquals("p", Store.str(order("1001"), "status"));
        assertEquals("mix", Store.str(order("1001"), "payType"));
        assertFalse(Store.str(order("1001"), "payno").isEmpty());
        assertEquals(40.0, last("bills").get("amount").getAsDouble(), 0.001);
    }

    /** 创意币不够：提示赚取创意币；余额在打开后被用掉时服务器拒绝付款；订单都仍未付款 */
    @Test
    public void shortCoinsOrBalanceAreRefused() {
        // Spending 150 coins leaves 300 − 150 = 150, which is below the 200 the order costs.
        spend("coin", 150);
        BalancePayAcivity coins = coinPay("1005", "200.0");
        assertTrue(Host.waitFor(() -> shows(coins, "150个")));
        Host.click(coins, R.id.img_chuangyi);
        Host.click(coins, R.id.chuangyi_btn_pay);
        assertNotNull(dialog("您的创意币不足以换购此商品"));
        assertEquals("y", Store.str(order("1005"), "status"));

        SelectPayActivity pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity balance = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(balance, "¥ 540.0")));
        // The spend happens after the screen has already shown 540. The screen still lets the
        // payment go ahead, but the server refuses it and adds no bill.
        spend("cash", 500);
        int bills = Host.server.getStore().list("bills").size();
        Host.click(balance, R.id.img_chuangyi);
        ShadowToast.reset();
        Host.click(balance, R.id.chuangyi_btn_pay);
        assertTrue(waitToast("服务器无法完成请求,请稍后重试!"));
        assertEquals("y", Store.str(order("1001"), "status"));
        assertEquals(bills, Host.server.getStore().list("bills").size());
    }

    /** 付款请求失败（连不上服务器、取不到银联流水号）后，返回键仍能离开付款界面；余额带角分时剩余金额没有尾数 */
    @Test
    public void failedPaymentRequestsLeaveBackWorking() throws Exception {
        SelectPayActivity pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity balance = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(balance, "¥ 540.0")));
        Host.click(balance, R.id.img_chuangyi);
        // With the server stopped, both the balance payment and the UnionPay transaction-number
        // request fail with a toast. Back and cancel must still close each screen.
        Host.stopServer();
        ShadowToast.reset();
        Host.click(balance, R.id.chuangyi_btn_pay);
        assertTrue(waitToast("服务器无法处理请求"));
        Host.click(balance, R.id.master_bar_back);
        assertTrue(balance.isFinishing());
        ShadowToast.reset();
        Host.click(pay, R.id.select_pay_chuxu);
        assertTrue(waitToast("服务器无法处理请求"));
        Host.click(pay, R.id.btn_pay_cancel);
        assertTrue(pay.isFinishing());

        Host.startServer();
        // 540 − 499.95 leaves 40.05. The remainder is 68 − 40.05 = 27.95, and both must be shown
        // with no floating-point tail.
        spend("cash", 499.95);
        pay = selectPay("1001", "68.0");
        Host.click(pay, R.id.select_pay_yue);
        BalancePayAcivity mixed = Host.follow(pay);
        assertTrue(Host.waitFor(() -> shows(mixed, "使用账户余额支付40.05元,剩余的27.95元可用其他方式支付")));
        Host.click(mixed, R.id.img_chuangyi);
        order("1001").addProperty("status", "p"); // 订单已在别处付清
        ShadowToast.reset();
        Host.click(mixed, R.id.select_pay_chuxu);
        // For an order already marked "p", no transaction number is issued, so UnionPay cannot
        // start from the mixed screen or from the select screen.
        assertTrue(waitToast("获取交易流水号失败,请稍后重试!"));
        Host.click(mixed, R.id.master_bar_back);
        assertTrue(mixed.isFinishing());
        ShadowToast.reset();
        Host.click(pay, R.id.select_pay_chuxu);
        assertTrue(waitToast("获取交易流水号失败,请稍后重试!"));
        Host.click(pay, R.id.btn_pay_cancel);
        assertTrue(pay.isFinishing());
    }

    // ---- 本区域的小工具 ----

    /** 以张小明登录，打开购物车（其他界面打开它时 click 为 another），等列表到达 */
    private static ShopCarActivity cart() {
        // The cart screen opened with click "another", as happens when another screen opens it. It
        // waits until the shirt row has arrived.
        Host.logIn("13800138001", "123456");
        Intent intent = new Intent();
        intent.putExtra("click", "another");
        ShopCarActivity car = Host.start(ShopCarActivity.class, intent);
        assertTrue(Host.waitFor(() -> shows(car, "纯棉印花T恤")));
        return car;
    }

    /** 商品详情（商品列表点开时的 extras），等详情到达 */
    private static ShopDetailActivity goods(String goodsId, boolean coins) {
        Intent intent = new Intent();
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("state", "p");
        intent.putExtra("coinsFlag", coins);
        ShopDetailActivity detail = Host.start(ShopDetailActivity.class, intent);
        // The detail screen shows "¥0.0" until its request returns, so the wait ends when that
        // text is gone.
        assertTrue(Host.waitFor(() -> !shows(detail, "¥0.0")));
        return detail;
    }

    /** 以张小明登录，为一张现金订单打开选择支付方式（订单管理“付款”放的 extras） */
    private static SelectPayActivity selectPay(String orderId, String price) {
        Host.logIn("13800138001", "123456");
        Bundle extras = payExtras(orderId, price);
        extras.putBoolean("sendFlag", false);
        // Empty order number and state match a payment started from the order list for an existing
        // order.
        extras.putString("orderNo", "");
        extras.putString("orderState", "");
        return Host.start(SelectPayActivity.class, new Intent().putExtras(extras));
    }

    /** 以张小明登录，为一张创意币订单打开创意币支付（订单管理“付款”放的 extras） */
    private static BalancePayAcivity coinPay(String orderId, String price) {
        Host.logIn("13800138001", "123456");
        Bundle extras = payExtras(orderId, price);
        extras.putBoolean("isCoinFlag", true);
        // isCoinFlag makes BalancePayAcivity pay in coins instead of cash.
        return Host.start(BalancePayAcivity.class, new Intent().putExtras(extras));
    }

    /**
     * Common extras for selectPay, coinPay and the gift case. Each caller adds its own flags on
     * top.
     */
    private static Bundle payExtras(String orderId, String price) {
        Bundle extras = new Bundle();
        extras.putString("orderId", orderId);
        extras.putString("productTotlePrice", price);
        extras.putString("productName", "");
        extras.putString("productDris", "");
        extras.putString("shopCarId", "");
        extras.putBoolean("presellFlag", false);
        extras.putString("click", "other");
        return extras;
    }

    /** 张小明另有一笔支出（余额或创意币因此变少） */
    private static void spend(String kind, double amount) {
        JsonObject bill = new JsonObject();
        // The bill takes the table's next billId and is appended straight to the Store, with no
        // request. The balances shown afterwards drop by amount, so they are worked out from
        // bills.
        bill.addProperty("billId", Host.server.getStore().nextId("bills", "billId"));
        bill.addProperty("userId", "1");
        bill.addProperty("kind", kind);
        bill.addProperty("direction", "out");
        bill.addProperty("amount", amount);
        bill.addProperty("title", "其他支出");
        bill.addProperty("trade_time", "2016-06-30 12:00:00");
        Host.server.getStore().list("bills").add(bill);
    }

    /** 依次在省、市、区下拉框里选 */
    private static void chooseArea(AdderssEditActivity edit, String province, String city, String area) {
        // The order matters: the city list depends on the chosen province, and the district list
        // depends on the chosen city.
        pickArea(edit, R.id.address_btn_prov, province);
        pickArea(edit, R.id.address_btn_city, city);
        pickArea(edit, R.id.address_btn_area, area);
    }

    /** 打开省、市或区的下拉框，选 name */
    private static void pickArea(AdderssEditActivity edit, int button, String name) {
        Host.click(edit, button);
        // Each click opens a fresh dropdown, so the latest popup is the one for this button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list_spinner);
        // The loop keeps the last matching index. It stays −1 when nothing matches, and the
        // assertion then names the missing entry.
        int position = -1;
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            if (name.equals(((SelectAreaInfo) list.getAdapter().getItem(k)).getAreaname())) {
                position = k;
            }
        }
        assertTrue("没有 " + name, position >= 0);
        // The click is made by position with no view, and settle lets the screen act on the choice
        // before the next picker opens.
        list.performItemClick(null, position, position);
        Host.settle();
    }

    /** 等地区表导入完（登录后主菜单在后台导入 assets/area.txt 的 24 行） */
    private static void waitAreas() {
        // Any exception, such as the table not existing yet, counts as "not ready", and waiting
        // goes on. Done means at least 24 rows.
        assertTrue(Host.waitFor(() -> {
            try {
                List<SelectAreaInfo> rows = DbUtils.create(RuntimeEnvironment.getApplication())
                        .findAll(SelectAreaInfo.class);
                return rows != null && rows.size() >= 24;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /**
     * Sets the four text fields directly. An empty string leaves a field blank, which is how the
     * validation test leaves the phone empty.
     */
    private static void fill(Activity edit, String street, String postCode, String name, String phone) {
        ((EditText) edit.findViewById(R.id.address_edit_ev_detail)).setText(street);
        ((EditText) edit.findViewById(R.id.address_edit_ev_detail_code)).setText(postCode);
        ((EditText) edit.findViewById(R.id.address_edit_ev_name)).setText(name);
        ((EditText) edit.findViewById(R.id.address_edit_ev_tel)).setText(phone);
    }

    /** 上面的界面结束后回到 activity（系统让它重新 onResume） */
    private static void backTo(Activity activity) {
        // Pausing and then resuming goes through the same callbacks as returning to the screen, so
        // its onResume reload runs.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Host.settle();
    }

    /** 最近弹出的规格弹出框的内容 */
    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // settle lets the popup's contents fill in before callers search it.
        Host.settle();
        return popup.getContentView();
    }

    /** 在弹出框的颜色或规格格子里点一项 */
    private static void pick(View popup, int gridId, String label) {
        ViewGroup grid = (ViewGroup) popup.findViewById(gridId);
        // The grid is filled asynchronously, so the test waits for at least one child before
        // searching the labels.
        assertTrue(Host.waitFor(() -> grid.getChildCount() > 0));
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = (TextView) grid.getChildAt(i).findViewById(R.id.shop_popu_tv_style);
            if (label.equals(item.getText().toString())) {
                tap(item);
                return;
            }
        }
        // Reaching this point means no grid item has that exact label.
        throw new AssertionError("没有 " + label);
    }

    /** 等一个含 text 的对话框显示出来 */
    private static Dialog dialog(String text) {
        // A one-element array lets the lambda hand back the match.
        Dialog[] found = new Dialog[1];
        Host.waitFor(() -> {
            List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
            // The search goes from the most recently shown dialog backwards. Only dialogs still
            // showing count, so an earlier dismissed dialog with the same text is skipped.
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && contains(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        // waitFor's result is ignored here; this assertion is what fails when no such dialog
        // appeared in time.
        assertNotNull("没有对话框：" + text, found[0]);
        return found[0];
    }

    /**
     * A depth-first search for any TextView whose text contains the string. It matches substrings,
     * not whole text.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 列表第 position 项（不含头部）在屏幕上的行 */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Header views come before the data rows, so position is offset by the header count.
        int index = list.getHeaderViewsCount() + position;
        // The wait holds until the row exists among the on-screen children; rows scrolled off
        // screen are never found.
        Host.waitFor(() -> list.getChildCount() > index - list.getFirstVisiblePosition()
                && index >= list.getFirstVisiblePosition());
        // getChildAt counts only visible children, so the index is taken relative to the first
        // visible position.
        View child = list.getChildAt(index - list.getFirstVisiblePosition());
        assertNotNull("第 " + position + " 行不在屏幕上", child);
        return child;
    }

    /**
     * Substring match across every text Host.texts collects from the activity.
     */
    private static boolean shows(Activity activity, String text) {
        for (String t : Host.texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the loop
        // keeps the first non-null one.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** 订单 orderId 的第一行 */
    private static JsonObject order(String orderId) {
        // Fails with the order id when no such order exists, so callers can chain reads on the
        // result.
        JsonObject order = Host.server.getStore().find("orders", "orderId", orderId);
        assertNotNull("没有订单 " + orderId, order);
        return order;
    }

    private static JsonObject last(String table) {
        List<JsonElement> rows = new ArrayList<JsonElement>();
        // The table is copied into a list to reach its final element. On an empty table, get(−1)
        // throws.
        Host.server.getStore().list(table).forEach(rows::add);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private static String status(String addressId) {
        // The status of one address row: "1" marks the default, "0" any other.
        return Store.str(Host.server.getStore().find("addresses", "addressId", addressId), "status");
    }
}
