/*
 * Exercises order management end to end against the stub server: the status tabs with their cards
 * and buttons, deletion, confirming receipt, order details, refunds, return and exchange forms
 * with reasons, amounts and photos, return progress, comments, and the actions after payment for
 * an order bought for someone else. Each test works the screens as a user would and then checks
 * toasts, started intents and rows in the store's orders, returns and comments lists. Cards are
 * found by their displayed order number, scrolling the list when needed. Buttons are used only
 * after their click listeners are bound, because order data and bindings arrive asynchronously.
 */
package com.atm.idea;

import static com.atm.idea.Host.tap;
import static com.atm.idea.Host.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.ChangeReasonActivity;
import com.atm.idea.activity.ChangeReturnGoodsActivity;
import com.atm.idea.activity.CommentActivity;
import com.atm.idea.activity.ContactActivity;
import com.atm.idea.activity.CreativeDetailActivity;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.NotReceivedGood;
import com.atm.idea.activity.OrderDetailActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.PhotoWallActivity;
import com.atm.idea.activity.SelectPayActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.activity.ZYFriendActivity;
import com.atm.idea.activity.ZYFriendBackGoodsActivity;
import com.atm.idea.adpter.CommentAdapter;
import com.atm.idea.adpter.DDGLAdapter;
import com.atm.idea.bean.cygl.Comment;
import com.atm.idea.fragment.order.OrderManagerFragment;
import com.atm.idea.stub.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单管理（各状态的标签、删除、确认收货、详情）、未收货退款、退换货申请（理由、金额、照片）、退换货进度
 * （快递、换货确认收货）、商品与创意评论、付款后的赠送/自己收货/退回。每个用例从应用打开它的界面开始，
 * 经真实的请求到后台替身。张小明（用户 1）的种子订单：1006 未付款两件、1007 已付款未填地址、1005/1001 未付款、
 * 1002 已付款两件、1003 已发货、1008 已收货 8 天、1004 已收货 26 天、1009..1013 退换货各步骤、1014 预售。
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for every test. Store edits are made after this and before the
        // screen that reads them.
        Host.startServer();
        // mCurStateFlag is a static field, so it is set to 0 before and after each test, and no
        // test starts on the tab left by another.
        OrderManagerFragment.mCurStateFlag = 0;
        // The photo tests write images under the external storage directory and the app reads
        // pictures from there, so storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        OrderManagerFragment.mCurStateFlag = 0;
        Host.stopServer();
    }

    /**
     * 订单管理：五个标签各列出该状态的订单及其按钮，同一订单的几件商品在一张卡片里。删除第三张卡片、确认收货第二张
     * 卡片（前面都有一张两件商品的订单）作用在点的那一张上；确认收货后对话框“评价”打开该商品的评论。
     */
    @Test
    public void orderListTabsDeleteAndConfirmReceipt() {
        // Tab 0 holds unpaid orders and paid orders without an address. Order 1006's two goods
        // share one card, so names() returns both in order.
        OrderManagerActivity orders = orders(0);
        assertTrue(listed(orders, "201606221006", "201606211007", "201606201005", "201606181001"));
        assertEquals(Arrays.asList("北欧实木台灯", "记忆棉靠枕"), names(card(orders, "201606221006")));
        assertEquals("删除订单", label(orders, "201606221006", R.id.btn_ddgl_left));
        assertEquals("去付款", label(orders, "201606221006", R.id.btn_ddgl_right));
        assertEquals("填写地址", label(orders, "201606211007", R.id.btn_ddgl_mid));
        assertTrue(texts(card(orders, "201606201005")).contains("创意币200个"));
        // The 1005 card is the third one, after 1006, which has two goods. Deleting it must remove
        // that card and its store row, whatever the row shifts caused by the earlier two-goods
        // card.
        tap(button(orders, "201606201005", R.id.btn_ddgl_left));
        assertTrue(waitToast("删除订单成功!"));
        assertTrue(listed(orders, "201606221006", "201606211007", "201606181001"));
        assertNull(store().find("orders", "orderId", "1005"));
        // The store keeps one row per goods line, so order 1006 still has its two rows and the
        // deletion touched only order 1005.
        assertEquals(2, store().findAll("orders", "orderId", "1006").size());

        tab(orders, 1);
        assertTrue(listed(orders, "201606101002", "201606011003"));
        assertEquals("申请退款", label(orders, "201606101002", R.id.btn_ddgl_mid));
        // The mid button of 1003 confirms receipt. Its dialog's confirm button both marks the
        // order "s" and opens the comment screen for goods 5, while order 1002 stays "p".
        tap(button(orders, "201606011003", R.id.btn_ddgl_mid));
        tap(dialog("感谢您在示例商城购买商品").findViewById(R.id.h3_atm_dialog_confirm));
        assertEquals("s", Store.str(store().find("orders", "orderId", "1003"), "status"));
        assertEquals("p", Store.str(store().find("orders", "orderId", "1002"), "status"));
        Intent comment = nextStarted(orders);
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("5", comment.getStringExtra("goodsId"));
        assertTrue(listed(orders, "201606101002"));

        // Tab 2 now also lists 1003, which was just received, between 1008 and 1004. Tab 3 lists
        // the return and exchange orders, and tab 4 lists the presale order.
        tab(orders, 2);
        assertTrue(listed(orders, "201606171008", "201606011003", "201604201004"));
        assertEquals("申请退换货", label(orders, "201606171008", R.id.btn_ddgl_left));
        assertEquals("评价", label(orders, "201606171008", R.id.btn_ddgl_right));
        tab(orders, 3);
        assertTrue(listed(orders, "201606161009", "201606141010", "201606121011", "201606111012", "201606091013"));
        assertEquals("查看状态", label(orders, "201606161009", R.id.btn_ddgl_left));
        tab(orders, 4);
        assertTrue(listed(orders, "201606231014"));
        assertEquals(Arrays.asList("便携投影仪"), names(card(orders, "201606231014")));
    }

    /** 订单在列表打开后已被付款：删除失败，订单还在 */
    @Test
    public void deleteOfAnOrderPaidMeanwhileFails() {
        OrderManagerActivity orders = orders(0);
        // The button is taken while the order is still unpaid. The store row is then changed
        // behind the screen, so the delete request meets a paid order and the server refuses it.
        Button delete = button(orders, "201606181001", R.id.btn_ddgl_left);
        store().find("orders", "orderId", "1001").addProperty("status", "p");
        tap(delete);
        assertTrue(waitToast("删除订单失败,请稍后重试!"));
        assertNotNull(store().find("orders", "orderId", "1001"));
    }

    /** 订单详情：状态、订单号、地址、各件商品，以及该状态给的按钮（支付、填写地址、申请退货、确认收货、退换货、查看状态） */
    @Test
    public void detailShowsTheOrderAndTheButtonOfItsState() {
        OrderManagerActivity orders = orders(0);
        // Each detail() call taps a card on the same live orders screen and waits for the mid
        // button to show the label of that order's state. The mid button then leads to the screen
        // for that state.
        OrderDetailActivity detail = detail(orders, "201606221006", "支付");
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("未完成", "201606221006",
                "广东省广州市天河区天河路100号", "北欧实木台灯", "原木色", "小号", "记忆棉靠枕", "灰色", "默认")));
        Host.click(detail, R.id.ddxq_sec_button);
        Intent pay = nextStarted(detail);
        assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the order total as a string, "258.0", not as a double.
        assertEquals("258.0", pay.getStringExtra("productTotlePrice"));

        detail = detail(orders, "201606211007", "填写地址");
        Host.click(detail, R.id.ddxq_sec_button);
        Intent address = nextStarted(detail);
        assertEquals(AdderssManageActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("other", address.getStringExtra("type"));
        tab(orders, 1);
        detail = detail(orders, "201606101002", "申请退货");
        Host.click(detail, R.id.ddxq_sec_button);
        assertEquals(NotReceivedGood.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail = detail(orders, "201606011003", "确认收货");
        // Confirming receipt from the details finishes the details screen after the success toast
        // and sets the store status to "s".
        Host.click(detail, R.id.ddxq_sec_button);
        assertTrue(waitToast("确认收货成功"));
        assertTrue(detail.isFinishing());
        assertEquals("s", Store.str(store().find("orders", "orderId", "1003"), "status"));

        tab(orders, 2);
        // The Java escape gives the label 申请退\换货 with a literal backslash. btn_second in the
        // dialog chooses exchange, and ChangeReasonActivity receives type "1".
        detail = detail(orders, "201606171008", "申请退\\换货");
        Host.click(detail, R.id.ddxq_sec_button);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_second));
        Intent change = nextStarted(detail);
        assertEquals(ChangeReasonActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("1", change.getStringExtra("type"));
        tab(orders, 3);
        detail = detail(orders, "201606161009", "查看状态");
        Host.click(detail, R.id.ddxq_sec_button);
        // The status button of return order 1009 passes return_status "0", the submitted state.
        assertEquals("0", nextStarted(detail).getStringExtra("return_status"));
    }

    /** 已付款未发货：申请退款，金额不能超过这件商品的金额；提交后这件改为退换货中并记下申请 */
    @Test
    public void refundForAPaidOrderNotYetShipped() {
        OrderManagerActivity orders = orders(1);
        // button() takes the button on the card's last goods row, so the refund applies to
        // shopCarId 103 of order 1002 and leaves 102 untouched.
        tap(button(orders, "201606101002", R.id.btn_ddgl_mid));
        NotReceivedGood refund = Host.follow(orders);
        assertTrue(Host.texts(refund).contains("确认对订单号为201606101002的商品申请退款吗?"));
        EditText money = (EditText) refund.findViewById(R.id.tuih_et_money);
        // The amount is prefilled as "58". Entering 60 is rejected on the device itself, with an
        // immediate toast and no return row stored.
        assertEquals("58", money.getText().toString());
        money.setText("60");
        Host.click(refund, R.id.ddgl_tuihuan_yes);
        assertEquals("退款金额不能大于商品金额", Host.toast());
        assertEquals(0, store().list("returns").size());

        money.setText("50");
        Host.click(refund, R.id.ddgl_tuihuan_yes);
        assertTrue(waitToast("退款申请已提交"));
        assertTrue(refund.isFinishing());
        // After the accepted 50 only row 103 becomes "t" with return_type "0", and the return row
        // records returnMoney "50" as a string.
        JsonObject row = store().find("orders", "shopCarId", "103");
        assertEquals("t", Store.str(row, "status"));
        assertEquals("0", Store.str(row, "return_type"));
        assertEquals("p", Store.str(store().find("orders", "shopCarId", "102"), "status"));
        assertEquals("50", Store.str(lastReturn(), "returnMoney"));
    }

    /** 已收货 8 天的订单退货：须选理由，金额不超过商品金额；取消拍照不加照片；相机拍一张、图库选一张，连同理由和金额一起存下 */
    @Test
    public void returnWithReasonAmountAndPhotos() throws Exception {
        // btn_first in the exchange-or-return dialog chooses a return. Order 1008 has been
        // received for 8 days, so it is within the allowed period.
        ChangeReasonActivity reason = returnForm(orders(2), "201606171008", R.id.btn_first);
        assertTrue(Host.texts(reason).contains("确认退回运单号为201606171008的商品吗?"));
        EditText money = (EditText) reason.findViewById(R.id.tuih_et_money);
        assertEquals("79", money.getText().toString());
        Host.click(reason, R.id.ddgl_tuihuan_yes);
        assertEquals("请填写理由", Host.toast());
        // return_btn02 selects reason 2. Its image showing as selected is how the screen marks the
        // chosen reason, and "2" is stored with the return.
        Host.click(reason, R.id.return_btn02);
        assertTrue(reason.findViewById(R.id.return_img02).isSelected());
        money.setText("80");
        Host.click(reason, R.id.ddgl_tuihuan_yes);
        assertEquals("退款金额不能大于商品金额", Host.toast());

        Host.click(reason, R.id.cytj_btn_img_none_add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_camera));
        // A cancelled camera result must add no photo, so the add button stays visible.
        shadowOf(reason).receiveResult(nextStarted(reason), Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals(View.VISIBLE, reason.findViewById(R.id.cytj_btn_img_none_add).getVisibility());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_camera));
        Intent capture = nextStarted(reason);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes a JPEG to the EXTRA_OUTPUT path itself, standing in for the camera,
        // before delivering RESULT_OK. The grid then holds the photo plus the add cell, 2 children
        // in all.
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(reason).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();
        GridView grid = (GridView) reason.findViewById(R.id.thgl_imgbar);
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 2));
        tap(grid.getChildAt(1).findViewById(R.id.item_cytj_grid_add));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_gray));
        Intent wall = nextStarted(reason);
        assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
        // curSize tells the gallery screen how many photos are already chosen: here 1, the camera
        // shot.
        assertEquals(1, wall.getIntExtra("curSize", -1));
        File picked = image(new File(Environment.getExternalStorageDirectory(), "DCIM/shirt.jpg"));
        shadowOf(reason).receiveResult(wall, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<String>(List.of(picked.getPath()))));
        money.setText("79");
        Host.click(reason, R.id.ddgl_tuihuan_yes);
        assertTrue(waitToast("退货提交成功"));
        JsonObject r = lastReturn();
        assertEquals("2", Store.str(r, "reason"));
        assertEquals("79", Store.str(r, "returnMoney"));
        JsonArray pictures = r.getAsJsonArray("pictures");
        // Two pictures are stored: the camera shot and the gallery pick. The second entry is
        // checked to be longer than 100 characters, so it is not an empty value.
        assertEquals(2, pictures.size());
        assertTrue(pictures.get(1).getAsString().length() > 100);
        assertEquals("t", Store.str(store().find("orders", "orderId", "1008"), "status"));
    }

    /** 图库两张里删掉还在等压缩的第二张，再补一张打不开的图：提示重新选择，退货照常提交，带上留下的那张 */
    @Test
    public void returnPhotosAfterADeletionAndWithOneThatWillNotOpen() throws Exception {
        ChangeReasonActivity reason = returnForm(orders(2), "201606171008", R.id.btn_first);
        Host.click(reason, R.id.return_btn02);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        GridView grid = (GridView) reason.findViewById(R.id.thgl_imgbar);
        Host.click(reason, R.id.cytj_btn_img_none_add);
        // The first pick is deleted straight away, so the grid goes back to the add button, which
        // is clicked again for the next pick.
        pick(reason, image(new File(dir, "a.jpg")));
        delete(grid, 0);
        Host.click(reason, R.id.cytj_btn_img_none_add);
        pick(reason, image(new File(dir, "b.jpg")), image(new File(dir, "c.jpg")));
        // The second of b and c is deleted while it is still being prepared. After that, index 1
        // of the grid is the add cell.
        delete(grid, 1);
        tap(grid.getChildAt(1).findViewById(R.id.item_cytj_grid_add));
        File broken = new File(dir, "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        // The failed decode must produce the reload toast and be left out of the submission, so
        // exactly one picture, b.jpg, is stored.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // 像真机一样，打不开的文件解码为 null
        pick(reason, broken);
        Host.click(reason, R.id.ddgl_tuihuan_yes);
        assertTrue(waitToast("退货提交成功"));
        assertTrue(ShadowToast.showedToast("图片加载失败,请重新选择!"));
        assertEquals(1, lastReturn().getAsJsonArray("pictures").size());
    }

    /** 付款超过 15 天：只给“申请售后服务”（客服）；表单打开后过了期限再提交换货，服务器拒绝 */
    @Test
    public void returnOlderThanTheAllowedDaysIsRefused() {
        OrderManagerActivity orders = orders(2);
        // Order 1004 was received 26 days ago. Its left button leads to customer service
        // (ContactActivity) instead of a return form.
        tap(button(orders, "201604201004", R.id.btn_ddgl_left));
        assertEquals(ContactActivity.class.getName(), nextStarted(orders).getComponent().getClassName());

        ChangeReasonActivity exchange = returnForm(orders, "201606171008", R.id.btn_second);
        // The amount field is hidden for an exchange, so only a reason is needed.
        assertEquals(View.GONE, exchange.findViewById(R.id.et_layout).getVisibility());
        Host.click(exchange, R.id.return_btn03);
        // payTime is moved back 20 days after the form opened. LocalDate prints as yyyy-MM-dd,
        // giving a value like "yyyy-MM-dd 09:10:00", so the server's 15-day check fails on submit.
        store().find("orders", "orderId", "1008").addProperty("payTime", LocalDate.now().minusDays(20) + " 09:10:00");
        Host.click(exchange, R.id.ddgl_tuihuan_yes);
        assertTrue(waitToast("已超过15天退换货期限，请联系客服"));
        // On refusal the form stays open, the order stays "s", and no return row is written.
        assertFalse(exchange.isFinishing());
        assertEquals("s", Store.str(store().find("orders", "orderId", "1008"), "status"));
        assertEquals(0, store().list("returns").size());
    }

    /**
     * 退换货进度：待审核、审核未通过、已退款各显示对应的步骤和说明；审核通过的退货填快递提交（进度变为寄回中，
     * 再看时显示快递）；换货已寄回的确认收货，换货完结，对话框“评价”打开该商品的评论。
     */
    @Test
    public void returnProgressCourierAndExchangeReceipt() {
        OrderManagerActivity orders = orders(3);
        // Each progress() call opens the status screen of one return order and waits for its data,
        // so the screens can be compared state by state.
        ChangeReturnGoodsActivity p = progress(orders, "201606161009");
        assertTrue(Host.texts(p).containsAll(Arrays.asList("退货订单管理", "提交申请", "多肉植物盆栽", "总价：35.0")));
        p = progress(orders, "201606111012");
        assertTrue(Host.texts(p).contains("抱歉您对于订单号201606111012退货申请因不符合退货条件未通过,继续退货请与客服联系"));
        p = progress(orders, "201606091013");
        assertTrue(Host.texts(p).contains(
                "您的201606091013订单已成功退款,费用已退回到相关账户,请及时查看,如果有问题请及时与客服联系"));

        p = progress(orders, "201606141010");
        assertTrue(Host.texts(p).contains("审核通过"));
        // The courier company field comes prefilled from the order. Only the bill number has to be
        // typed, and an empty bill number is rejected on the device with an immediate toast.
        assertEquals("顺丰", ((EditText) p.findViewById(R.id.tuih_et_companynames)).getText().toString());
        Host.click(p, R.id.btn_tuih_regood_tj);
        assertEquals("请填写运单号", Host.toast());
        ((EditText) p.findViewById(R.id.tuih_mid_edittext)).setText("SF1234567890");
        Host.click(p, R.id.btn_tuih_regood_tj);
        assertTrue(waitToast("提交成功"));
        assertTrue(p.isFinishing());
        JsonObject row = store().find("orders", "orderId", "1010");
        assertEquals("2", Store.str(row, "return_status"));
        assertEquals("SF1234567890", Store.str(row, "expressBillNo"));
        // The progress screen opened again shows the prefilled company name followed directly by
        // the bill number, after return_status has moved to "2".
        assertTrue(Host.texts(progress(orders, "201606141010")).contains("顺丰SF1234567890"));

        p = progress(orders, "201606121011");
        assertTrue(Host.texts(p).containsAll(Arrays.asList("换货订单管理", "确认换货")));
        // The bottom bar with the confirm button is shown only for an exchange whose goods have
        // been sent back.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tuih_bottom_bar).getVisibility());
        Host.click(p, R.id.query_sec_button);
        assertTrue(waitToast("确认收货成功"));
        tap(dialog("你的201606121011订单已完成").findViewById(R.id.h3_atm_dialog_confirm));
        row = store().find("orders", "orderId", "1011");
        assertEquals("3", Store.str(row, "return_status"));
        assertEquals("w", Store.str(row, "status"));
        // Confirming the exchange sets return_status "3" and order status "w". The dialog's
        // confirm button opens comments for goods 18.
        assertEquals("18", nextStarted(p).getStringExtra("goodsId"));
    }

    /** 查看状态后马上切到后台，进度在后台时才到：回到前台时照常显示 */
    @Test
    public void returnProgressArrivingInTheBackgroundShowsOnReturn() {
        OrderManagerActivity orders = orders(3);
        tap(button(orders, "201606161009", R.id.btn_ddgl_left));
        // The intent is taken without following it, and the activity is built from it by hand, so
        // the test controls the activity's lifecycle.
        Intent open = nextStarted(orders);
        ActivityController<ChangeReturnGoodsActivity> c;
        // Pause, saveInstanceState and stop all run while this thread holds the store's monitor.
        synchronized (store()) { // 后台答复之前
            c = Robolectric.buildActivity(ChangeReturnGoodsActivity.class, open).setup();
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        // mQueryDetail is set while the activity is stopped. Starting and resuming it afterwards
        // must still fill the views with the data that arrived.
        assertTrue(Host.waitFor(() -> c.get().mQueryDetail != null));
        c.start().resume();
        Host.settle();
        assertTrue(Host.texts(c.get()).contains("多肉植物盆栽"));
    }

    /** 商品评论与创意评论：列表（回复缩进在评论下），发表评论、回复别人，都存下并重新列出；不能回复自己的评论 */
    @Test
    public void goodsAndIdeaCommentsPostReplyAndNoReplyToSelf() {
        Host.logIn("13800138001", "123456");
        Intent intent = new Intent().putExtra("goodsId", "8").putExtra("state", "p").putExtra("coinsFlag", false);
        ShopDetailActivity goods = Host.start(ShopDetailActivity.class, intent);
        assertTrue(Host.waitFor(() -> Host.texts(goods).contains("帆布双肩包")));
        tap(goods.findViewById(R.id.detail_spxq_comment));
        CommentActivity comments = Host.follow(goods);
        // Replies are listed right under the comment they answer, so the three rows are read from
        // the adapter in display order.
        assertTrue(Host.waitFor(() -> rows(comments).size() == 3));
        assertEquals(Arrays.asList("颜色比图片深一点", "容量很大，做工扎实", "谢谢推荐，已经下单了"), rows(comments));
        assertTrue(Host.texts(comments).contains("张小明回复李小红"));

        // A null position posts a top-level comment, which appears first. Its store row has kind
        // "goods" and userId1 "1".
        send(comments, null, "背着去爬山很合适");
        assertTrue(waitToast("评论成功!"));
        assertTrue(Host.waitFor(() -> rows(comments).size() == 4 && rows(comments).get(0).equals("背着去爬山很合适")));
        JsonObject mine = store().find("comments", "comment", "背着去爬山很合适");
        assertEquals("goods", Store.str(mine, "kind"));
        assertEquals("1", Store.str(mine, "userId1"));

        // The same "评论成功!" toast was just recorded, so without a reset the next waitToast would
        // pass at once.
        ShadowToast.reset();
        send(comments, 1, "确实偏深一些");
        assertTrue(waitToast("评论成功!"));
        // Replying to row 1 puts the new reply at index 2, directly under it. The store row holds
        // userId1 "3", userId2 "1" and pid "3".
        assertTrue(Host.waitFor(() -> rows(comments).size() == 5 && rows(comments).get(2).equals("确实偏深一些")));
        JsonObject reply = store().find("comments", "comment", "确实偏深一些");
        assertEquals(Arrays.asList("3", "1", "3"), Arrays.asList(Store.str(reply, "userId1"),
                Store.str(reply, "userId2"), Store.str(reply, "pid")));
        assertTrue(Host.texts(comments).contains("张小明回复王大力"));

        // Row 0 is the user's own new comment, so tapping its avatar gives the refusal toast and
        // the input bar stays hidden.
        tap(commentRow(comments, 0).findViewById(R.id.item_commnet_img));
        assertEquals("不能回复自己的评论", Host.toast());
        assertEquals(View.GONE, comments.findViewById(R.id.comment_tv_linelayout).getVisibility());

        intent = new Intent().putExtra("ideaId", "3").putExtra("whose", "other").putExtra("win", "")
                .putExtra("userid", "1");
        CreativeDetailActivity idea = Host.start(CreativeDetailActivity.class, intent);
        assertTrue(Host.waitFor(() -> Host.texts(idea).contains("星空投影灯")));
        // On the idea details screen, cygl_cpxq_cp_collect is the control that opens the comment
        // list.
        tap(idea.findViewById(R.id.cygl_cpxq_cp_collect));
        CommentActivity ideaComments = Host.follow(idea);
        assertTrue(Host.waitFor(() -> rows(ideaComments).equals(Arrays.asList("灯光能调颜色吗？", "想要一个放在卧室！", "谢谢喜欢，正在打样"))));

        // Idea comments use the success toast without "!", so this wait cannot be satisfied by the
        // goods toasts recorded earlier.
        send(ideaComments, 0, "可以，有三种颜色");
        assertTrue(waitToast("评论成功"));
        assertTrue(Host.waitFor(() -> rows(ideaComments).size() == 4 && rows(ideaComments).get(1).equals("可以，有三种颜色")));
        reply = store().find("comments", "comment", "可以，有三种颜色");
        // The idea reply is stored with kind "idea", userId1 "3", userId2 "1" and pid "6", and it
        // is listed at index 1, under row 0.
        assertEquals(Arrays.asList("idea", "3", "1", "6"), Arrays.asList(Store.str(reply, "kind"),
                Store.str(reply, "userId1"), Store.str(reply, "userId2"), Store.str(reply, "pid")));

        // Reset because "评论成功" was just shown by the reply, and the same text is expected again.
        ShadowToast.reset();
        send(ideaComments, null, "期待上市");
        assertTrue(waitToast("评论成功"));
        assertTrue(Host.waitFor(() -> rows(ideaComments).size() == 5 && rows(ideaComments).get(0).equals("期待上市")));
        assertEquals("1", Store.str(store().find("comments", "comment", "期待上市"), "userId1"));
    }

    /** 付款后（为朋友买的订单）：分享给朋友、自己收货（补填地址）、退回商品（退全款） */
    @Test
    public void afterPaymentShareShipToMeOrGiveBack() {
        Host.logIn("13800138001", "123456");
        // These extras describe order 1007 as paid, with total 49.0 and shopCarId 109, as the
        // screen after payment receives them.
        Intent intent = new Intent().putExtra("orderId", "1007").putExtra("totalPrice", 49.0)
                .putExtra("orderState", "p").putExtra("orderNo", "201606211007").putExtra("shopCarId", "109");
        ZYFriendActivity after = Host.start(ZYFriendActivity.class, intent);
        Host.click(after, R.id.btn_zeng_choose);
        assertTrue(Host.texts(after).toString().contains("orderno=201606211007"));
        ShadowDialog.getLatestDialog().dismiss();

        // Shipping to oneself opens the address screen with type "other". Committing the address
        // writes it to the order's buy_address.
        Host.click(after, R.id.btn_zeng_me);
        AdderssManageActivity address = Host.follow(after);
        assertEquals("other", address.getIntent().getStringExtra("type"));
        assertTrue(Host.waitFor(() -> Host.texts(address).toString().contains("天河路100号")));
        Host.click(address, R.id.address_manage_btn_commit);
        assertTrue(waitToast("收货地址已提交"));
        assertEquals("广东省广州市天河区天河路100号", Store.str(store().find("orders", "orderId", "1007"), "buy_address"));

        // Back asks whether to return the goods. Submitting the return starts MenuActivity, marks
        // the order "t" and stores returnMoney "49.0", the full order total passed above.
        Host.click(after, R.id.master_bar_back);
        tap(dialog("你是否要退回商品?").findViewById(R.id.h3_atm_dialog_confirm));
        ZYFriendBackGoodsActivity back = Host.follow(after);
        Host.click(back, R.id.ddgl_tuihuan_yes);
        assertTrue(waitToast("退货提交成功"));
        assertEquals(MenuActivity.class.getName(), nextStarted(back).getComponent().getClassName());
        assertEquals("t", Store.str(store().find("orders", "orderId", "1007"), "status"));
        assertEquals("49.0", Store.str(lastReturn(), "returnMoney"));
    }

    // ---- 小工具 ----

    /** 登录后从账户管理打开订单管理，切到第 tab 个标签 */
    private static OrderManagerActivity orders(int tab) {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_wdzh);
        Activity hub = Host.follow(menu);
        Host.click(hub, R.id.zhgl_order_managerger);
        OrderManagerActivity orders = Host.follow(hub);
        // The order list is counted as loaded once its count, including header and footer rows,
        // passes 2.
        assertTrue(Host.waitFor(() -> orders.mCenterFrag.mList.getCount() > 2));
        if (tab > 0) {
            tab(orders, tab);
        }
        return orders;
    }

    /** 列表里的订单（按卡片顺序）成为 orderNos */
    private static boolean listed(OrderManagerActivity orders, String... orderNos) {
        ListView list = orders.mCenterFrag.mList;
        // The list's adapter wraps the card adapter in a HeaderViewListAdapter. mMapHelperList
        // holds one order number per card, in card order.
        DDGLAdapter cards = (DDGLAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The waitFor result is returned, so the caller's assertTrue fails if the cards never
        // reach exactly this order.
        return Host.waitFor(() -> cards.mMapHelperList.equals(Arrays.asList(orderNos)));
    }

    /** 点标题下拉框，选第 index 个状态 */
    private static void tab(OrderManagerActivity orders, int index) {
        Host.click(orders, R.id.linear_spinner);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView states = (ListView) popup.getContentView().findViewById(R.id.list_spinner);
        // The status list is clicked without a row view, by position and id only. settle then lets
        // the tab change start its reload.
        states.performItemClick(null, index, index);
        Host.settle();
    }

    /** 订单号为 orderNo 的卡片（必要时滚动列表） */
    private static View card(OrderManagerActivity orders, String orderNo) {
        ListView list = orders.mCenterFrag.mList;
        View[] found = new View[1];
        assertTrue("没有订单 " + orderNo, Host.waitFor(() -> {
            // p = -1 checks the children already on screen without scrolling. After that, each
            // position is selected in turn, and the loop stops as soon as a card matches.
            for (int p = -1; p < list.getCount() && found[0] == null; p++) {
                if (p >= 0) {
                    list.setSelection(p);
                    Host.settle();
                }
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView no = (TextView) list.getChildAt(i).findViewById(R.id.order);
                    // The card is matched by the full displayed text "订单号: " plus the number, so a
                    // number that is only a prefix of another does not match.
                    if (no != null && no.getText().toString().equals("订单号: " + orderNo)) {
                        found[0] = list.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** 卡片最后一件商品上的按钮（等点击动作绑好） */
    private static Button button(OrderManagerActivity orders, String orderNo, int id) {
        Button[] b = new Button[1];
        assertTrue(Host.waitFor(() -> {
            // The card is looked up again on every poll because list rows can be rebound. The
            // buttons of a card live on the row of its last goods.
            ViewGroup rows = (ViewGroup) card(orders, orderNo).findViewById(R.id.order_layout);
            b[0] = (Button) rows.getChildAt(rows.getChildCount() - 1).findViewById(id);
            // A visible button counts as ready only once a click listener is bound, so a tap is
            // not lost before binding. A hidden button is returned as is.
            return b[0].getVisibility() != View.VISIBLE || b[0].hasOnClickListeners();
        }));
        return b[0];
    }

    private static String label(OrderManagerActivity orders, String orderNo, int id) {
        // Unlike button(), this also requires the button to be visible before its text is read.
        Button b = button(orders, orderNo, id);
        assertEquals(View.VISIBLE, b.getVisibility());
        return b.getText().toString();
    }

    private static List<String> names(View card) {
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.order_layout);
        List<String> out = new ArrayList<String>();
        // One goods row per child of order_layout, so a two-goods order gives two names in display
        // order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.good_name)).getText().toString());
        }
        return out;
    }

    /** 点卡片打开订单详情，等中间按钮显示 label */
    private static OrderDetailActivity detail(OrderManagerActivity orders, String orderNo, String label) {
        tap(card(orders, orderNo));
        OrderDetailActivity detail = Host.follow(orders);
        Button b = (Button) detail.findViewById(R.id.ddxq_sec_button);
        // The label doubles as the assertion message, so a timeout names the state that was
        // expected.
        assertTrue(label, Host.waitFor(() -> label.equals(b.getText().toString())));
        return detail;
    }

    /** 已收货订单“申请退换货”，对话框里选退货（btn_first）或换货（btn_second） */
    private static ChangeReasonActivity returnForm(OrderManagerActivity orders, String orderNo, int choice) {
        tap(button(orders, orderNo, R.id.btn_ddgl_left));
        // The choice dialog is the latest one shown after tapping the card's left button.
        tap(ShadowDialog.getLatestDialog().findViewById(choice));
        return Host.follow(orders);
    }

    /** 退换货卡片“查看状态”，等进度到达 */
    private static ChangeReturnGoodsActivity progress(OrderManagerActivity orders, String orderNo) {
        tap(button(orders, orderNo, R.id.btn_ddgl_left));
        ChangeReturnGoodsActivity p = Host.follow(orders);
        // The screen fills its views after mQueryDetail arrives, so settle runs before the caller
        // reads any text.
        assertTrue(Host.waitFor(() -> p.mQueryDetail != null));
        Host.settle();
        return p;
    }

    /** 在添加照片的对话框里点“图库”，图库交回 files */
    private static void pick(ChangeReasonActivity reason, File... files) {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_gray));
        ArrayList<String> paths = new ArrayList<String>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The gallery result is the list of file paths under "paths", delivered to the intent the
        // gallery button started.
        shadowOf(reason).receiveResult(nextStarted(reason), Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        Host.settle();
    }

    /** 删掉照片网格第 position 张 */
    private static void delete(GridView grid, int position) {
        tap(grid.getChildAt(position).findViewById(R.id.item_cytj_grid_del));
        // Deleting a photo goes through a confirm dialog, whose confirm button is tapped at once.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm));
    }

    /** 评论列表各行的内容 */
    private static List<String> rows(CommentActivity comments) {
        ListView list = (ListView) comments.findViewById(R.id.commentlist);
        List<String> out = new ArrayList<String>();
        // Reads the comment adapter's own list, so every comment counts, including those scrolled
        // off screen, in display order.
        for (Comment c : ((CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).mCommentList) {
            out.add(c.getComment());
        }
        return out;
    }

    private static View commentRow(CommentActivity comments, int position) {
        ListView list = (ListView) comments.findViewById(R.id.commentlist);
        // The child index is header count plus position minus the first visible position. It is
        // null if that row is not on screen.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** 发表评论（position 为 null）或点第 position 行的头像回复它，输入 text 发送 */
    private static void send(CommentActivity comments, Integer position, String text) {
        if (position == null) {
            Host.click(comments, R.id.comment_submat);
        } else {
            tap(commentRow(comments, position).findViewById(R.id.item_commnet_img));
        }
        // Both posting and replying must open the input bar before typing. A refused reply leaves
        // it GONE, as the self-reply check shows.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_tv_linelayout).getVisibility());
        EditText edit = (EditText) comments.findViewById(R.id.comment_et);
        edit.requestFocus();
        shadowOf(comments).setCurrentFocus(edit); // 用户点进输入框（Robolectric 不跟踪焦点，由宿主告诉它）
        edit.setText(text);
        Host.click(comments, R.id.comment_tv_submat);
    }

    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 40×30 bitmap in one solid colour, saved as a JPEG at quality 90, gives the app a small
        // image file that decodes. Parent folders are created first.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Recurses through the view tree, so texts inside nested layouts are found, in depth-first
        // order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** 正在显示、含有 text 的对话框 */
    private static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        assertTrue(text, Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Shown dialogs are searched through their decor view's texts. If several match,
                // the last one in the list wins.
                if (d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is captured inside
        // the condition rather than requested again afterwards.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private static Store store() {
        return Host.server.getStore();
    }

    private static JsonObject lastReturn() {
        JsonArray returns = store().list("returns");
        assertTrue(returns.size() > 0);
        // Returns the most recently appended row. The size check gives a clear failure when no
        // return was stored.
        return returns.get(returns.size() - 1).getAsJsonObject();
    }
}
