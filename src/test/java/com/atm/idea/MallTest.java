/*
 * Drives the creative-mall screens under Robolectric against the stub server. Each test logs in,
 * reaches a screen from the main menu or starts an activity directly, and then checks visible
 * text, toasts, started intents and rows in the stub store. Server responses arrive
 * asynchronously, so almost every check goes through Host.waitFor, or through waitToast and
 * nextStarted, which wrap it. The private helpers at the bottom scroll list rows into view, read
 * goods names or search titles from the adapters, and catch the next started intent before the
 * next check consumes it. Tests that seed extra data edit the store before they open any screen.
 */
package com.atm.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.CreativeDetailActivity;
import com.atm.idea.activity.MyFavrtActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.PayBackActivity;
import com.atm.idea.activity.SearchActivity;
import com.atm.idea.activity.ShopActivity;
import com.atm.idea.activity.ShopCarActivity;
import com.atm.idea.activity.ShopDetailActivity;
import com.atm.idea.activity.ShopMenuActivity;
import com.atm.idea.activity.ZZYFDetailActivity;
import com.atm.idea.bean.SearchDetail;
import com.atm.idea.bean.ZZYFInfo;
import com.atm.idea.bean.ZZYFSupportInfo;
import com.atm.idea.stub.server.Store;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 创意商城的浏览：选商城、商品列表（分页、分类）、商品详情（赞、关注、分享）、众筹预售（喜欢、关注、回报方式）、搜索、我的关注。
 * 每个用例从应用打开它的界面或按钮开始，经真实的请求到后台替身。
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /**
     * Every test starts with a freshly started stub server, and the store edits that some tests
     * make happen after this call.
     */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    /**
     * JUnit runs this even when a test fails, so a failed test still stops the server before the
     * next test starts one.
     */
    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** 主菜单“创意商城”的四个按钮各自打开对应商城 */
    @Test
    public void pickMallOpensShopWithItsTypeAndTitle() {
        // Obtained once and reused: every iteration clicks a button on this same menu and takes
        // the ShopActivity it started, so the menu must stay usable after each launch.
        Activity shopMenu = shopMenu();
        // The three arrays are read in step by index. For example, i = 2 clicks cysc_btn_zzyfzc
        // and expects mallType "y" and the title "众筹预售".
        int[] buttons = {R.id.cysc_btn_qqsh, R.id.cysc_btn_cybzq, R.id.cysc_btn_zzyfzc, R.id.cysc_btn_yctx};
        String[] types = {"h", "c", "y", "t"};
        String[] titles = {"全球搜货", "创意币专区", "众筹预售", "原创特享"};
        for (int i = 0; i < buttons.length; i++) {
            Host.click(shopMenu, buttons[i]);
            ShopActivity shop = Host.follow(shopMenu);
            assertEquals(types[i], shop.mallType);
            assertTrue(Host.texts(shop).contains(titles[i]));
        }
    }

    /** 商品列表：第一页、加载更多，分类“数码科技”只剩该类，“全部”恢复 */
    @Test
    public void goodsListPagesAndFiltersByCategory() {
        // goodsNames counts the left item and the optional right item of each row, so the 10 names
        // on the first page can come from as few as 5 list rows.
        ShopActivity shop = openMall(R.id.cysc_btn_qqsh);
        XListView list = (XListView) shop.findViewById(R.id.cysc_lv);
        assertTrue(shows(shop, "北欧实木台灯"));
        assertEquals(10, goodsNames(list).size());
        assertTrue(goodsNames(list).contains("手账本套装"));

        // Clicking the XListView footer asks for the next page. Going from 10 to 12 names means
        // the second page adds two goods, and it must append rather than replace.
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> goodsNames(list).size() == 12));
        assertTrue(goodsNames(list).contains("自动折叠雨伞"));
        // A pull-down refresh must replace the list with the first page, which brings the count
        // back to exactly 10, not 12 or 22.
        Host.pullDown(list);
        assertTrue(Host.waitFor(() -> goodsNames(list).size() == 10));

        Host.click(shop, R.id.master_bar_category);
        pickCategory(shop, "数码科技");
        // equals compares the list in order, so the filtered list must hold exactly these three
        // goods in this order and nothing else.
        assertTrue(Host.waitFor(() -> goodsNames(list).equals(
                Arrays.asList("便携蓝牙音箱", "无线充电板", "机械键盘"))));
        assertTrue(shows(shop, "机械键盘"));

        // Choosing "全部" again drops the filter, and the list returns to a first page of 10 names.
        pickCategory(shop, "全部");
        assertTrue(Host.waitFor(() -> goodsNames(list).size() == 10));
    }

    /** 翻过最后一页：服务器的提示显示出来，列表不变 */
    @Test
    public void loadMorePastLastPageShowsServerMessage() {
        ShopActivity shop = openMall(R.id.cysc_btn_qqsh);
        XListView list = (XListView) shop.findViewById(R.id.cysc_lv);
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> goodsNames(list).size() == 12));
        // The count is taken from the adapter, including any header and footer, right after page
        // two, so the final check compares whole adapters rather than names.
        int rows = list.getAdapter().getCount();

        // A third footer click asks for a page past the end. The server's message must appear as a
        // toast, and the adapter count must stay as it was.
        list.mFooterView.performClick();
        assertTrue(waitToast("没有更多商品了"));
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** 商品详情：图片、价格、计数；赞、关注、取消关注改变计数；分享把商品链接交给系统分享；关注的商品出现在我的收藏 */
    @Test
    public void goodsDetailPraiseFollowShare() {
        // Row 0, left picture, of the global mall is the goods this test expects at ¥199.0, with
        // two pictures in the pager.
        ShopDetailActivity detail = openGoods(R.id.cysc_btn_qqsh, 0, R.id.item_shop_left);
        assertTrue(shows(detail, "¥199.0"));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_pic_viewer);
        assertEquals(2, pager.getAdapter().getCount());
        // The description text comes in a later step than the header fields, so it is waited for
        // on its own.
        assertTrue(Host.waitFor(() -> shows(detail, "整块橡木车制的灯座")));
        assertEquals("2", num(detail, R.id.detail_spxq_praise));
        assertEquals("1", num(detail, R.id.detail_spxq_collect));

        // Resetting the recorded toasts makes waitToast match only what the next click shows.
        // Without it, the "关注成功!" toast from the first follow would also satisfy the check after
        // the third click.
        ShadowToast.reset();
        Host.click(detail, R.id.detail_spxq_praise);
        assertTrue(waitToast("点赞成功!"));
        assertEquals("3", num(detail, R.id.detail_spxq_praise));
        assertTrue(shows(detail, "已赞"));

        ShadowToast.reset();
        Host.click(detail, R.id.detail_spxq_collect);
        assertTrue(waitToast("关注成功!"));
        assertEquals("2", num(detail, R.id.detail_spxq_collect));
        ShadowToast.reset();
        // Follow, unfollow, follow again: the collect count goes 1 → 2 → 1. The goods ends up
        // followed so that it is listed in favourites below.
        Host.click(detail, R.id.detail_spxq_collect);
        assertTrue(waitToast("取消成功!"));
        assertEquals("1", num(detail, R.id.detail_spxq_collect));
        ShadowToast.reset();
        Host.click(detail, R.id.detail_spxq_collect);
        assertTrue(waitToast("关注成功!"));

        // The share dialog shows the product link. Tapping h3_share_wechat must start a chooser
        // whose wrapped ACTION_SEND intent carries that same link in EXTRA_TEXT.
        Host.click(detail, R.id.master_bar_share);
        assertTrue(shows(detail, "http://m.shop.example/mall/product-detail?ids=1"));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_share_wechat));
        Intent chooser = nextStarted(detail);
        assertEquals("微信好友", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.shop.example/mall/product-detail?ids=1"));

        Host.click(detail, R.id.master_bar_collection);
        MyFavrtActivity favourites = Host.follow(detail);
        assertTrue(Host.waitFor(() -> shows(favourites, "北欧实木台灯")));
        // The favourites count reads 3 because the seeded user already has two collects (see
        // favouritesListAndDeleteSelected) and this test just followed one more.
        assertTrue(shows(favourites, "我的收藏3"));
    }

    /** 商品详情标题栏和底部按钮（@OnClick 里的数字 id）都到达各自的分支 */
    @Test
    public void goodsDetailButtonsReachTheirCases() {
        // Position 3, right picture, is the fourth list row's second goods.
        ShopDetailActivity detail = openGoods(R.id.cysc_btn_qqsh, 3, R.id.item_shop_right);
        assertTrue(shows(detail, "纯棉印花T恤"));

        // Both bar buttons are only checked through the intent they start; neither activity is
        // followed, so detail stays in front for the clicks that follow.
        Host.click(detail, R.id.master_bar_collection);
        assertEquals(MyFavrtActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        Host.click(detail, R.id.master_bar_shopcar);
        Intent car = nextStarted(detail);
        assertEquals(ShopCarActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("another", car.getStringExtra("click"));

        // The gift button asks for confirmation in a dialog. The dialog is dismissed so that it
        // does not cover the buy popup opened next.
        Host.click(detail, R.id.detail_btn_gift);
        assertTrue(shows(detail, "确定购买该商品吗？"));
        ShadowDialog.getLatestDialog().dismiss();

        // The buy button opens a PopupWindow rather than a dialog, so it is found through the
        // application shadow's latest popup.
        Host.click(detail, R.id.detail_btn_buy);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.spxq_popw_btn_cancel));

        // The order of the two back presses matters: the first only dismisses the open popup, and
        // only the second finishes the activity.
        Host.click(detail, R.id.master_bar_back);
        assertFalse(popup.isShowing());
        Host.click(detail, R.id.master_bar_back);
        assertTrue(detail.isFinishing());
    }

    /** 详情还没到（连不上服务器）时点分享、立即购买、送给好友：什么也不弹出 */
    @Test
    public void goodsDetailButtonsBeforeDetailsArrive() {
        // Login needs the server, so it comes before stopServer. The detail request that follows
        // then fails with the server-error toast.
        Host.logIn("13800138001", "123456");
        Host.stopServer();
        ShopDetailActivity detail = Host.start(ShopDetailActivity.class, new Intent().putExtra("goodsId", "1").putExtra("state", "p"));
        assertTrue(waitToast("服务器无法处理请求"));
        // Dialogs already shown are counted after the failure, so the assertion allows for any
        // dialog the failure itself opened and checks only that the three clicks add none and open
        // no popup.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Host.click(detail, R.id.master_bar_share);
        Host.click(detail, R.id.detail_btn_buy);
        Host.click(detail, R.id.detail_btn_gift);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** 没有图片的商品、描述里的图片不能解码（真实的图片解码）：商品和众筹预售的详情照常显示 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsWithoutPicturesOrWithUndecodableImageShow() {
        // Under NATIVE graphics Robolectric really decodes image bytes, so these text bytes
        // uploaded as a PNG fail to decode. The image tag added below points the descriptions of
        // goods 1 and presale 16 at that file.
        Host.server.getStore().upload("1", "img/broken.png", "不是图片".getBytes());
        String broken = "<img src=\"" + Host.server.getBaseUrl() + "img/broken.png\">";
        // Goods 1 also loses its pictures field, so its detail screen must cope with both a
        // missing picture list and an image in its description that cannot be decoded.
        Host.server.getStore().find("goods", "goodsId", "1").remove("pictures");
        for (String id : new String[] {"1", "16"}) {
            JsonObject goods = Host.server.getStore().find("goods", "goodsId", id);
            goods.addProperty("description", Store.str(goods, "description") + broken);
        }
        Host.logIn("13800138001", "123456");
        ShopDetailActivity detail = Host.start(ShopDetailActivity.class, new Intent().putExtra("goodsId", "1").putExtra("state", "p"));
        assertTrue(Host.waitFor(() -> shows(detail, "¥199.0") && shows(detail, "整块橡木车制的灯座")));
        ZZYFDetailActivity presale = Host.start(ZZYFDetailActivity.class, new Intent().putExtra("goodsId", "16"));
        assertTrue(Host.waitFor(() -> shows(presale, "我要支持") && shows(presale, "口袋大小的投影仪")));
    }

    /** 服务器拒绝的赞（今天已赞满 10 次）：提示，计数不变，没有记下新的赞 */
    @Test
    public void praiseRefusedByServerAfterTenToday() {
        // The pattern yyyy-MM-dd HH:mm:ss gives the current time in the same form as the store's
        // date field, so the seeded praises count as today's.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // i runs from 2 to 11, which adds 10 goods praises by user 1 on other targets. That uses
        // up the daily limit before goods 1 is praised.
        for (int i = 2; i <= 11; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", "1");
            row.addProperty("targetId", String.valueOf(i));
            row.addProperty("kind", "goods");
            row.addProperty("date", today);
            Host.server.getStore().list("praises").add(row);
        }
        // The size is taken after seeding, so the final check proves that the refused praise added
        // no row.
        int before = Host.server.getStore().list("praises").size();
        ShopDetailActivity detail = openGoods(R.id.cysc_btn_qqsh, 0, R.id.item_shop_left);
        ShadowToast.reset();
        Host.click(detail, R.id.detail_spxq_praise);
        assertTrue(waitToast("每天点赞不能超过10次!"));
        assertEquals("2", num(detail, R.id.detail_spxq_praise));
        assertEquals(before, Host.server.getStore().list("praises").size());
    }

    /** 众筹预售（预热中）：目标金额、剩余天数；“我喜欢”点赞，人数加一；关注、取消关注 */
    @Test
    public void presaleItemLikeAndFollow() {
        ShopActivity shop = openMall(R.id.cysc_btn_zzyfzc);
        // The result is not asserted. openMall has already waited for the first page, and the row
        // lookup below fails if the item is missing.
        Host.waitFor(() -> shows(shop, "智能保温杯"));
        row(list(shop, R.id.cysc_lv), 0).findViewById(R.id.item_shop_left).performClick();
        ZZYFDetailActivity detail = Host.follow(shop);
        assertTrue(Host.waitFor(() -> shows(detail, "我喜欢")));
        assertTrue(shows(detail, "智能保温杯"));
        assertTrue(shows(detail, "￥ 50000.0"));
        assertTrue(shows(detail, "预热截止日期"));
        // The goods is still in its warm-up phase ("预热截止日期"), so the support button acts as
        // "like". One like moves the count from 0 to 1, and a second like is refused with a toast.
        assertTrue(shows(detail, "0人喜欢"));

        ShadowToast.reset();
        Host.click(detail, R.id.detail_btn_support);
        assertTrue(waitToast("点赞成功!"));
        assertTrue(shows(detail, "1人喜欢"));
        ShadowToast.reset();
        Host.click(detail, R.id.detail_btn_support);
        assertTrue(waitToast("您已经点赞了!"));

        ShadowToast.reset();
        // The presale collect counter starts at 0, so follow then unfollow takes it 0 → 1 → 0.
        Host.click(detail, R.id.detail_zzyf_collect);
        assertTrue(waitToast("关注成功!"));
        assertEquals("1", num(detail, R.id.detail_zzyf_collect));
        ShadowToast.reset();
        Host.click(detail, R.id.detail_zzyf_collect);
        assertTrue(waitToast("取消成功!"));
        assertEquals("0", num(detail, R.id.detail_zzyf_collect));
    }

    /** 回报方式：“我要支持”列出各档；名额已满的档不能支持；选数量支持一档打开地址界面并带上该档的值 */
    @Test
    public void rewardTiersSupportOpensAddressScreen() {
        ShopActivity shop = openMall(R.id.cysc_btn_zzyfzc);
        Host.waitFor(() -> shows(shop, "便携投影仪"));
        // The right item of row 0 in this mall is a presale item already in its sale phase, so the
        // support button opens the reward tiers instead of liking.
        row(list(shop, R.id.cysc_lv), 0).findViewById(R.id.item_shop_right).performClick();
        ZZYFDetailActivity detail = Host.follow(shop);
        assertTrue(Host.waitFor(() -> shows(detail, "我要支持")));
        assertTrue(shows(detail, "预售截止日期"));

        Host.click(detail, R.id.detail_btn_support);
        PayBackActivity payBack = Host.follow(detail);
        ListView tiers = list(payBack, R.id.payback_listview);
        // The adapter is set only when the tiers arrive, so the null check comes before getCount.
        // The seeded goods has three tiers.
        assertTrue(Host.waitFor(() -> tiers.getAdapter() != null && tiers.getAdapter().getCount() == 3));
        assertTrue(Host.waitFor(() -> shows(payBack, "早鸟价：投影仪一台")));
        assertTrue(shows(payBack, "50人支持"));

        // Tier 0 is the one whose places are full. Supporting it shows the limit toast, and no
        // activity is started.
        View full = row(tiers, 0);
        ShadowToast.reset();
        full.findViewById(R.id.support_id).performClick();
        assertTrue(waitToast("支持此回报方式的人数已达到上限"));
        assertNull(shadowOf(payBack).getNextStartedActivity());

        View standard = row(tiers, 1);
        // One tap on the add button raises the quantity to 2 before support is pressed. The
        // address screen then receives buyNum 2 and totalprice 398.0 for this tier.
        standard.findViewById(R.id.item_shopcar_btn_add).performClick();
        standard.findViewById(R.id.support_id).performClick();
        Intent address = nextStarted(payBack);
        assertEquals(AdderssManageActivity.class.getName(), address.getComponent().getClassName());
        Bundle extras = address.getExtras();
        assertEquals("2", extras.getString("shopCarId"));
        assertEquals(398.0, extras.getDouble("totalprice"), 0.001);
        assertEquals("support", extras.getString("type"));
        assertTrue(extras.getBoolean("presellFlag"));
        assertEquals(2, extras.getInt("buyNum"));
    }

    /** 回报方式多到要滚动：复用的行按各自的名额显示“名额已满”或“我要支持” */
    @Test
    public void rewardTierLabelsFollowRecycledRows() {
        // Eight more tiers (ids 20 to 27) for goods 16, each at 0 of 10 supporters, join the three
        // seeded ones. That makes 11 rows, enough that the list has to scroll and reuse row views.
        for (int i = 0; i < 8; i++) {
            JsonObject tier = new JsonObject();
            tier.addProperty("presellPriceId", String.valueOf(20 + i));
            tier.addProperty("goodsId", "16");
            tier.addProperty("price", 299.0);
            tier.addProperty("description", "<p>团购价：投影仪一台</p>");
            tier.addProperty("supportNum", 0);
            tier.addProperty("total_num", 10);
            Host.server.getStore().list("presellPrices").add(tier);
        }
        Host.logIn("13800138001", "123456");
        ZZYFDetailActivity detail = Host.start(ZZYFDetailActivity.class, new Intent().putExtra("goodsId", "16"));
        assertTrue(Host.waitFor(() -> shows(detail, "我要支持")));
        Host.click(detail, R.id.detail_btn_support);
        PayBackActivity payBack = Host.follow(detail);
        ListView tiers = list(payBack, R.id.payback_listview);
        assertTrue(Host.waitFor(() -> tiers.getAdapter() != null && tiers.getAdapter().getCount() == 11));
        // Each pass scrolls position into view and then checks every visible child. The expected
        // label is computed from that row's own tier data, so a label left behind by a reused full
        // row fails the check.
        for (int position = 0; position < 11; position++) {
            row(tiers, position);
            for (int i = 0; i < tiers.getChildCount(); i++) {
                ZZYFSupportInfo tier = (ZZYFSupportInfo) tiers.getAdapter().getItem(tiers.getFirstVisiblePosition() + i);
                // "名额已满" is expected when supportNum has reached total_num, for example 10 of 10.
                // Otherwise the label is "我要支持".
                String label = tier.getSupportNum() >= tier.getTotal_num() ? "名额已满" : "我要支持";
                assertEquals(label, Host.text(tiers.getChildAt(i), R.id.support_id));
            }
        }
    }

    /** 搜索：底部栏进入；空条件提示；商品和创意都能搜到，翻过最后一页有提示；点结果进入各自的详情；搜不到时列表清空 */
    @Test
    public void searchFindsGoodsAndIdeasAndOpensThem() {
        ShopDetailActivity detail = openGoods(R.id.cysc_btn_qqsh, 0, R.id.item_shop_left);
        // The result is not asserted, but the click below fails if the bottom bar's search button
        // never appears.
        Host.waitFor(() -> detail.findViewById(R.id.navigate_search_btn) != null);
        Host.click(detail, R.id.navigate_search_btn);
        SearchActivity search = Host.follow(detail);

        ShadowToast.reset();
        // With an empty field the toast appears right after the click, so Host.toast is read
        // directly, without waiting.
        Host.click(search, R.id.btn_search);
        assertEquals("请填写搜索条件", Host.toast());

        ((EditText) search.findViewById(R.id.ed_search)).setText("灯");
        // "灯" matches both a goods (北欧实木台灯) and an idea (星空投影灯), so one result list mixes both
        // kinds.
        Host.click(search, R.id.btn_search);
        XListView hits = (XListView) search.findViewById(R.id.serach_list);
        assertTrue(Host.waitFor(() -> hitTitles(hits).contains("北欧实木台灯")));
        assertTrue(hitTitles(hits).contains("星空投影灯"));
        assertTrue(shows(search, "北欧实木台灯"));
        int count = hitTitles(hits).size();

        ShadowToast.reset();
        // There is only one page of results, so load-more shows the "no more" toast and leaves the
        // titles as they were.
        hits.mFooterView.performClick();
        assertTrue(waitToast("没有更多结果了"));
        assertEquals(count, hitTitles(hits).size());

        // Clicking an idea result is checked only through the intent it starts, which carries
        // ideaId "3", so the search screen stays in front for the next query.
        row(hits, hitTitles(hits).indexOf("星空投影灯")).findViewById(R.id.search_name).performClick();
        Intent idea = nextStarted(search);
        assertEquals(CreativeDetailActivity.class.getName(), idea.getComponent().getClassName());
        assertEquals("3", idea.getStringExtra("ideaId"));

        ((EditText) search.findViewById(R.id.ed_search)).setText("投影仪");
        // The results must be exactly one presale item, which opens ZZYFDetailActivity. The next
        // result opens ShopDetailActivity, so the kind of result decides which screen opens.
        Host.click(search, R.id.btn_search);
        assertTrue(Host.waitFor(() -> hitTitles(hits).equals(Arrays.asList("便携投影仪"))));
        row(hits, 0).findViewById(R.id.search_name).performClick();
        ZZYFDetailActivity presale = Host.follow(search);
        assertTrue(Host.waitFor(() -> shows(presale, "便携投影仪") && shows(presale, "我要支持")));

        ((EditText) search.findViewById(R.id.ed_search)).setText("灯");
        Host.click(search, R.id.btn_search);
        assertTrue(Host.waitFor(() -> hitTitles(hits).contains("北欧实木台灯")));
        row(hits, hitTitles(hits).indexOf("北欧实木台灯")).findViewById(R.id.search_name).performClick();
        ShopDetailActivity goods = Host.follow(search);
        assertTrue(Host.waitFor(() -> shows(goods, "北欧实木台灯") && shows(goods, "¥199.0")));

        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.ed_search)).setText("潜水艇");
        // A query with no matches must both show the toast and empty the list left by the previous
        // query.
        Host.click(search, R.id.btn_search);
        assertTrue(waitToast("没有找到相关的商品或创意"));
        assertTrue(hitTitles(hits).isEmpty());
    }

    /** 我的收藏：账户管理 → 订单管理 → 收藏；列出关注的商品，删除所选 */
    @Test
    public void favouritesListAndDeleteSelected() {
        // This reaches favourites through account management, then order management, then the
        // collection button on the order screen's bar, a different path from the one in
        // goodsDetailPraiseFollowShare.
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_wdzh);
        AccountManageActivity hub = Host.follow(menu);
        Host.click(hub, R.id.zhgl_order_managerger);
        OrderManagerActivity orders = Host.follow(hub);
        Host.click(orders, R.id.master_bar_collection);
        MyFavrtActivity favourites = Host.follow(orders);
        assertTrue(Host.waitFor(() -> shows(favourites, "文创和纸胶带") && shows(favourites, "便携投影仪")));
        assertTrue(shows(favourites, "我的收藏2"));

        ListView list = list(favourites, R.id.my_fvrt_lv);
        // item_fvrt_btn marks row 0 for deletion. The store check below shows that this row is
        // goods 9.
        row(list, 0).findViewById(R.id.item_fvrt_btn).performClick();
        ShadowToast.reset();
        Host.click(favourites, R.id.myfvrt_btn_dele);
        assertTrue(waitToast("删除成功"));
        assertTrue(shows(favourites, "我的收藏1"));
        assertFalse(shows(favourites, "文创和纸胶带"));
        // Every remaining collect of user 1 is checked, so the deletion must remove the store row
        // and not only the list row.
        for (JsonObject c : Host.server.getStore().findAll("collects", "userId", "1")) {
            assertFalse("9".equals(Store.str(c, "goodsId")));
        }
    }

    /** 我的收藏翻页：加载更多、下拉刷新回到第一页后，再加载更多接着取第二页 */
    @Test
    public void favouritesLoadMoreAfterRefresh() {
        // Ten extra goods collects, skipping goods 9, which is already collected, give user 1
        // twelve favourites: 10 on the first page and 2 on the second.
        for (String id : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "10", "11"}) {
            JsonObject collect = new JsonObject();
            collect.addProperty("userId", "1");
            collect.addProperty("goodsId", id);
            collect.addProperty("kind", "goods");
            Host.server.getStore().list("collects").add(collect);
        }
        Host.logIn("13800138001", "123456");
        MyFavrtActivity favourites = Host.start(MyFavrtActivity.class);
        XListView list = (XListView) favourites.findViewById(R.id.my_fvrt_lv);
        assertTrue(Host.waitFor(() -> shows(favourites, "我的收藏10")));
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> shows(favourites, "我的收藏12")));
        // After the refresh the count is back to 10, and the next load-more must fetch the second
        // page again to reach 12. The last check fails if a refresh does not restart paging.
        Host.pullDown(list);
        assertTrue(Host.waitFor(() -> shows(favourites, "我的收藏10")));
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> shows(favourites, "我的收藏12")));
    }

    // ---- 本区域的小工具 ----

    private static Activity shopMenu() {
        // Logs in as the seeded user 1 and opens the creative-mall menu. The instanceof check
        // fails at once if menu_btn_cysc leads to a different screen.
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_cysc);
        Activity shopMenu = Host.follow(menu);
        assertTrue(shopMenu instanceof ShopMenuActivity);
        return shopMenu;
    }

    /** 从主菜单进入某个商城，等第一页到达 */
    private static ShopActivity openMall(int button) {
        Activity shopMenu = shopMenu();
        Host.click(shopMenu, button);
        ShopActivity shop = Host.follow(shopMenu);
        ListView list = list(shop, R.id.cysc_lv);
        // The adapter count includes any XListView header and footer rows, so a count above 2 is
        // taken as the first page having arrived.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 2));
        return shop;
    }

    /** 进入商城，点列表第 position 行的左图或右图，等商品详情到达 */
    private static ShopDetailActivity openGoods(int mall, int position, int side) {
        ShopActivity shop = openMall(mall);
        row(list(shop, R.id.cysc_lv), position).findViewById(side).performClick();
        ShopDetailActivity detail = Host.follow(shop);
        // The detail screen counts as loaded once the loading placeholder text is gone from every
        // view.
        assertTrue(Host.waitFor(() -> !shows(detail, "加载中…")));
        return detail;
    }

    /** 在右侧分类菜单里点一项 */
    private static void pickCategory(ShopActivity shop, String label) {
        // The category menu exists only after the category bar button is clicked, so the wait
        // result is not asserted and list() is used only afterwards.
        Host.waitFor(() -> shop.findViewById(R.id.category_list) != null);
        ListView categories = list(shop, R.id.category_list);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (label.equals(categories.getAdapter().getItem(i))) {
                // performItemClick is given the on-screen row, position i and id i, as a real tap
                // would be. settle then lets the filtered request go out before the caller waits
                // for the list.
                categories.performItemClick(row(categories, i), i, i);
                Host.settle();
                return;
            }
        }
        // Reached only when no category label equals the requested one, and it names the missing
        // label.
        throw new AssertionError("没有分类 " + label);
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** 列表第 position 项（不含头部）在屏幕上的行 */
    private static View row(ListView list, int position) {
        // ListView positions count header views, so the data position is shifted. For example,
        // with 1 header, position 3 is list index 4. The list scrolls only when that index is off
        // screen.
        int index = list.getHeaderViewsCount() + position;
        if (index < list.getFirstVisiblePosition() || index > list.getLastVisiblePosition()) {
            list.setSelection(index);
        }
        // setSelection takes effect on the next layout, so this waits until the index falls inside
        // the visible range before the child is read.
        Host.waitFor(() -> index >= list.getFirstVisiblePosition() && index <= list.getLastVisiblePosition());
        // Children are numbered from the first visible position. If the first visible position is
        // 2, index 4 is child 2.
        View child = list.getChildAt(index - list.getFirstVisiblePosition());
        assertNotNull("第 " + position + " 行不在屏幕上", child);
        return child;
    }

    /** 商品列表里（含每行右边一项）的商品名 */
    private static List<String> goodsNames(ListView list) {
        List<String> names = new ArrayList<String>();
        // The loop bounds skip the header and footer rows that XListView adds. Each ZZYFInfo row
        // carries its right-hand goods in getZzyfInfo, which is null when a row has only a left
        // item.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ZZYFInfo info = (ZZYFInfo) list.getAdapter().getItem(i);
            names.add(info.getGoodsName());
            if (info.getZzyfInfo() != null) {
                names.add(info.getZzyfInfo().getGoodsName());
            }
        }
        return names;
    }

    /** 搜索结果的标题 */
    private static List<String> hitTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Same header and footer bounds as goodsNames. Each search row holds a single
        // SearchDetail.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((SearchDetail) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static String num(Activity activity, int interactiveId) {
        // Each praise or collect control is a container holding an h3_active_num count view, so
        // the count is read inside the control with the given id.
        return ((TextView) activity.findViewById(interactiveId).findViewById(R.id.h3_active_num))
                .getText().toString();
    }

    /**
     * Matches on substrings of any text in the activity, so "我的收藏3" is found inside a longer title
     * and "¥199.0" inside a formatted price.
     */
    private static boolean shows(Activity activity, String text) {
        for (String t : Host.texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean waitToast(String text) {
        // showedToast looks at every toast recorded since the last ShadowToast.reset, not only the
        // latest, so callers reset first when the same text could already be recorded.
        return Host.waitFor(() -> ShadowToast.showedToast(text));
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored in the array from
        // inside the condition. Calling it again after the wait would give the next intent or
        // null.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
