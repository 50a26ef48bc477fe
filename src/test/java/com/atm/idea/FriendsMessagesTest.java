/*
 * Robolectric tests for the friend list, other-user profile, message list, message detail and
 * gift-handling screens, each run against a freshly loaded stub server whose Store the test seeds
 * or inspects directly. Each test reaches its screen through open(), which logs in once per test
 * instance, caches the account hub in hub, and then follows the intent each click starts. Server
 * answers arrive asynchronously, so every screen read is wrapped in Host.waitFor, which pumps the
 * main looper until the condition holds. The list helpers build rows from the list adapters, and
 * follows() checks the "friends" table for a fan-to-followed row.
 */
package com.atm.idea;

import static com.atm.idea.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.activity.AdderssManageActivity;
import com.atm.idea.activity.CreativeManageActivity;
import com.atm.idea.activity.FriendGiveActivity;
import com.atm.idea.activity.FriendManageActivity;
import com.atm.idea.activity.FriendManageDetailActivity;
import com.atm.idea.activity.MyAttendActivity;
import com.atm.idea.activity.NewsActivity;
import com.atm.idea.activity.NewsDetailActivity;
import com.atm.idea.activity.PersonMessageActivity;
import com.atm.idea.stub.server.Store;
import com.atm.idea.widgt.ATMShareDialog;
import com.atm.idea.widgt.HeadView;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友与消息：好友/粉丝列表、他人资料与关注、消息列表、评论回复、礼物消息、礼物处理。
 * 都从账户管理（登录后主菜单的"我的账户"）进入，张小明（用户 1）登录。
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsMessagesTest {

    /**
     * Replaced in setUp for every test; tests edit its tables before opening a screen so the
     * server answers with the seeded rows, and read it afterwards to check what the screen wrote.
     */
    private Store store;
    /**
     * Null until the first open() call; JUnit builds a new instance for each test, so each test
     * logs in exactly once.
     */
    private Activity hub;

    @Before
    public void setUp() throws Exception {
        // startServer reloads the data each time, so rows added or removed by one test never reach
        // the next.
        store = Host.startServer().getStore();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void friendAndFansListsPageAndRefresh() {
        // 另有 12 位粉丝，粉丝列表共 14 人，每页 10 人
        for (int i = 101; i <= 112; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", String.valueOf(i));
            user.addProperty("username", "粉丝" + i);
            user.addProperty("user_grade", "1");
            store.list("users").add(user);
            JsonObject fan = new JsonObject();
            fan.addProperty("fanUser", String.valueOf(i));
            fan.addProperty("fanedUser", "1");
            store.list("friends").add(fan);
        }
        // The followed tab is shown first, and user 1 follows one person.
        FriendManageActivity list = open(R.id.zhgl_friend_manager);
        assertTrue(Host.waitFor(() -> names(list).equals(List.of("李小红"))));
        // The tab label is the string resource followed directly by the count, e.g. the "my" text
        // plus "1".
        assertEquals(list.getString(R.string.friend_manager_my) + "1", text(list, R.id.gfgl_btn_mygf));
        assertEquals(list.getString(R.string.friend_manager_fans) + "14", text(list, R.id.gfgll_btn_myfans));

        Host.click(list, R.id.gfgll_btn_myfans);
        // The first page holds 10 avatars, and the two users from the loaded data come before the
        // seeded fans.
        assertTrue(Host.waitFor(() -> names(list).size() == 10));
        assertEquals(List.of("李小红", "王大力"), names(list).subList(0, 2));
        XListView listView = (XListView) list.findViewById(R.id.gfgl_gridview);
        // Tapping the list footer loads the next page: 10 plus the remaining 4 gives 14, ending
        // with the fan whose id is 112.
        listView.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> names(list).size() == 14));
        assertEquals("粉丝112", names(list).get(13));

        // A pull-down refresh must replace the list with page one (10, not 14 or 24), and the
        // footer must then load the same 4 again.
        Host.pullDown(listView);
        assertTrue(Host.waitFor(() -> names(list).size() == 10));
        listView.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> names(list).size() == 14));
        assertEquals("粉丝112", names(list).get(13));
    }

    @Test
    public void followAFanFromTheListAndOpenTheirPages() {
        FriendManageActivity list = open(R.id.zhgl_friend_manager);
        Host.click(list, R.id.gfgll_btn_myfans);
        assertTrue(Host.waitFor(() -> names(list).contains("王大力")));
        avatar(list, "王大力").performClick();
        // Clicking the avatar only starts the detail screen; follow builds it and returns it.
        FriendManageDetailActivity detail = Host.follow(list);
        // The profile loads asynchronously, so the other fields are checked only once one loaded
        // field has appeared.
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("设计师")));
        assertTrue(Host.texts(detail).containsAll(List.of("王大力", "lv1", "dali@example.com", "暂未公开", "关注TA", "移除粉丝")));

        // Following flips the button text and must add a row with user 1 as fan and user 3 as
        // followed.
        Host.click(detail, R.id.btn_pm_fouce);
        assertTrue(Host.waitFor(() -> "取消关注".equals(text(detail, R.id.btn_pm_fouce))));
        assertTrue(follows("1", "3"));
        // Reopening the list from the cached hub fetches again, so the new follow shows up and the
        // followed count becomes 2.
        FriendManageActivity again = open(R.id.zhgl_friend_manager);
        assertTrue(Host.waitFor(() -> names(again).equals(List.of("李小红", "王大力"))));
        assertEquals(again.getString(R.string.friend_manager_my) + "2", text(again, R.id.gfgl_btn_mygf));

        // The first button opens the other user's ideas, passing that user's id, the "other"
        // marker and their nickname as extras.
        Host.click(detail, R.id.gfgl_first_button);
        Intent ideas = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreativeManageActivity.class.getName(), ideas.getComponent().getClassName());
        assertEquals("3", ideas.getStringExtra("userId"));
        assertEquals("other", ideas.getStringExtra("whose"));
        assertEquals("王大力", ideas.getStringExtra("createNick"));
        // The second button opens the attends screen for the same user id.
        Host.click(detail, R.id.gfgl_sec_button);
        Intent attends = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyAttendActivity.class.getName(), attends.getComponent().getClassName());
        assertEquals("3", attends.getStringExtra("userId"));

        // The third button opens that user's own friend list, whose tab label is the plain "ta"
        // resource with no count appended.
        Host.click(detail, R.id.gfgl_third_button);
        FriendManageActivity theirs = Host.follow(detail);
        assertTrue(Host.waitFor(() -> names(theirs).equals(List.of("张小明"))));
        assertEquals(theirs.getString(R.string.friend_manager_ta), text(theirs, R.id.gfgl_btn_mygf));
        // In someone else's list, the logged-in user's own avatar leads to PersonMessageActivity
        // instead of a detail screen.
        avatar(theirs, "张小明").performClick();
        assertEquals(PersonMessageActivity.class.getName(),
                shadowOf(theirs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAFanAndUnfollowThem() {
        FriendManageActivity list = open(R.id.zhgl_friend_manager);
        assertTrue(Host.waitFor(() -> names(list).contains("李小红")));
        avatar(list, "李小红").performClick();
        // User 2 is both followed by and a fan of user 1, so the button reads as unfollow and the
        // remove-fan button is visible.
        FriendManageDetailActivity detail = Host.follow(list);
        assertTrue(Host.waitFor(() -> "取消关注".equals(text(detail, R.id.btn_pm_fouce))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pm_delete).getVisibility());

        // Removing the fan goes through a confirm dialog; afterwards the button is hidden and the
        // 2-to-1 row is gone.
        Host.click(detail, R.id.btn_pm_delete);
        confirm();
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.btn_pm_delete).getVisibility() == View.GONE));
        assertFalse(follows("2", "1"));

        // Unfollowing also asks for confirmation, then the button returns to the follow text and
        // the 1-to-2 row is deleted.
        Host.click(detail, R.id.btn_pm_fouce);
        confirm();
        assertTrue(Host.waitFor(() -> "关注TA".equals(text(detail, R.id.btn_pm_fouce))));
        assertFalse(follows("1", "2"));
        // With both rows gone, user 1 has one fan left and follows nobody, so the default followed
        // tab is empty.
        FriendManageActivity again = open(R.id.zhgl_friend_manager);
        assertTrue(Host.waitFor(() -> (again.getString(R.string.friend_manager_fans) + "1")
                .equals(text(again, R.id.gfgll_btn_myfans))));
        assertTrue(names(again).isEmpty());
    }

    @Test
    public void profilesOpenedBeforeTheyLoadEachShowTheirOwn() {
        FriendManageActivity list = open(R.id.zhgl_friend_manager);
        Host.click(list, R.id.gfgll_btn_myfans);
        assertTrue(Host.waitFor(() -> names(list).size() == 2));
        // Both screens are opened back to back so the later load could overwrite the earlier one;
        // the test checks that each keeps its own user.
        final FriendManageDetailActivity dali;
        final FriendManageDetailActivity hong;
        synchronized (store) { // 后台答复之前
            avatar(list, "王大力").performClick();
            dali = Host.follow(list);
            Host.click(dali, R.id.gfgl_first_button);
            // Before the profile has loaded, the ideas button starts nothing.
            assertNull(shadowOf(dali).getNextStartedActivity());
            avatar(list, "李小红").performClick();
            hong = Host.follow(list);
        }
        // After the lock is released, each detail screen's HeadView must show the user that was
        // clicked, not whichever answer came last.
        assertTrue(Host.waitFor(() -> "李小红".equals(((HeadView) hong.findViewById(R.id.goodf_view)).getName())
                && "王大力".equals(((HeadView) dali.findViewById(R.id.goodf_view)).getName())));
    }

    @Test
    public void messageTabsShowReadStateAndDeleteARow() {
        NewsActivity news = open(R.id.zhgl_news_manager);
        // The default person tab lists three messages; row 0 is unread and row 1 is read.
        assertTrue(Host.waitFor(() -> titles(news).size() == 3));
        assertEquals(List.of("李小红送给你一件礼物", "王大力关注了你", "欢迎来到创意天下"), titles(news));
        assertEquals("未读", rowText(news, 0, R.id.tv_news_status));
        assertEquals("已读", rowText(news, 1, R.id.tv_news_status));

        // The comment tab and the reply tab each list one message.
        Host.click(news, R.id.new_discuss);
        assertTrue(Host.waitFor(() -> titles(news).equals(List.of("李小红评论了你的创意"))));
        Host.click(news, R.id.new_reply);
        assertTrue(Host.waitFor(() -> titles(news).equals(List.of("王大力回复了你"))));

        Host.click(news, R.id.new_person);
        assertTrue(Host.waitFor(() -> titles(news).size() == 3));
        // The third row of the person tab is message id 3, so deleting it must also remove that
        // row from the store.
        row(news, 2).findViewById(R.id.btn_news_delete).performClick();
        assertTrue(Host.waitFor(() -> titles(news).size() == 2));
        assertNull(store.find("messages", "id", "3"));
    }

    @Test
    public void deletingAMessageThatIsAlreadyGoneFails() {
        NewsActivity news = open(R.id.zhgl_news_manager);
        assertTrue(Host.waitFor(() -> titles(news).size() == 3));
        // The message is removed behind the screen's back, so the server refuses the delete and
        // the list keeps all three rows.
        store.list("messages").remove(store.find("messages", "id", "3"));
        row(news, 2).findViewById(R.id.btn_news_delete).performClick();
        assertTrue(Host.waitFor(() -> "删除失败".equals(Host.toast())));
        assertEquals(3, titles(news).size());
    }

    @Test
    public void commentMessageIsAnsweredDeletedAndLeftByBack() {
        // Opening a comment message must mark it read by setting its status to "y".
        NewsDetailActivity detail = openMessage(R.id.new_discuss, 0);
        String idea = Store.str(store.find("ideas", "ideaId", "1"), "ideaName");
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("李小红评论了你的" + idea)));
        assertTrue(Host.texts(detail).containsAll(List.of(idea, "这个设计很实用，小户型正需要！")));
        assertEquals("y", Store.str(store.find("messages", "id", "4"), "status"));

        // The reply is stored as a new message addressed to the commenter (user 2) with tab "h".
        reply(detail, "谢谢支持！");
        assertTrue(Host.waitFor(() -> "成功!".equals(Host.toast())));
        assertTrue(Host.texts(detail).contains("谢谢支持！"));
        JsonObject stored = store.find("messages", "comment", "谢谢支持！");
        assertEquals("2", Store.str(stored, "user_id2"));
        assertEquals("h", Store.str(stored, "tab"));

        // Deleting from the detail bar returns to the list; the only comment is gone, so the list
        // is empty and says so in a toast.
        Host.click(detail, R.id.master_bar_delete);
        NewsActivity list = Host.follow(detail);
        assertTrue(Host.waitFor(() -> "暂无消息".equals(Host.toast())));
        assertTrue(titles(list).isEmpty());
        assertNull(store.find("messages", "id", "4"));

        // The back button only finishes the detail screen.
        NewsDetailActivity reply = openMessage(R.id.new_reply, 0);
        assertTrue(Host.waitFor(() -> Host.texts(reply).contains("同意，我也想要一个会提醒喝水的杯子")));
        Host.click(reply, R.id.master_bar_back);
        assertTrue(reply.isFinishing());
    }

    @Test
    public void replyToAMessageThatIsGoneIsRefused() {
        NewsDetailActivity detail = openMessage(R.id.new_reply, 0);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("同意，我也想要一个会提醒喝水的杯子")));
        // Message 5 is removed after the detail has loaded, so sending a reply fails and nothing
        // is stored.
        store.list("messages").remove(store.find("messages", "id", "5"));
        reply(detail, "好的");
        assertTrue(Host.waitFor(() -> "确认失败,请稍后重试!".equals(Host.toast())));
        assertNull(store.find("messages", "comment", "好的"));
    }

    @Test
    public void letterWithATypeIdButNoTypeOpensAsText() {
        // This letter has a type_id and tab "t" but no "type" property; the test relies on it
        // being row 0 of the person tab and expects its text to show as a plain message.
        JsonObject letter = new JsonObject();
        letter.addProperty("id", "6");
        letter.addProperty("user_id", "3");
        letter.addProperty("user_id2", "1");
        letter.addProperty("tab", "t");
        letter.addProperty("type_id", "2");
        letter.addProperty("title", "王大力给你留言");
        letter.addProperty("text", "你的收纳创意我很喜欢");
        letter.addProperty("status", "n");
        letter.addProperty("submit_time", "2016-06-26 10:00:00");
        store.list("messages").add(letter);
        NewsDetailActivity detail = openMessage(R.id.new_person, 0);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("你的收纳创意我很喜欢")));
    }

    @Test
    public void giftMessageIsConfirmedOnceAndOpensGiftHandling() {
        NewsDetailActivity detail = openMessage(R.id.new_person, 0);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains(
                "李小红送给你一件礼物：陶瓷香薰炉。你可以确认收下、让商城寄给你，或者退回。")));
        // The first confirm sets order 90's giftStatus to "accepted"; a second confirm on the same
        // gift must fail.
        Host.click(detail, R.id.btn_news_detail_yes);
        assertTrue(Host.waitFor(() -> "确认成功!".equals(Host.toast())));
        assertEquals("accepted", Store.str(store.find("orders", "orderId", "90"), "giftStatus"));
        Host.click(detail, R.id.btn_news_detail_yes);
        assertTrue(Host.waitFor(() -> "确认失败,请稍后重试!".equals(Host.toast())));

        // The gift-handling button opens FriendGiveActivity.
        Host.click(detail, R.id.btn_zeng);
        assertTrue(Host.follow(detail) instanceof FriendGiveActivity);
        Host.click(detail, R.id.master_bar_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void giftIsReturnedToTheGiverOrShippedOrPassedOn() {
        NewsDetailActivity detail = openMessage(R.id.new_person, 0);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("转赠或退回")));
        Host.click(detail, R.id.btn_zeng);
        FriendGiveActivity give = Host.follow(detail);

        // "To me" goes to address management, so the gift can be shipped to the user.
        Host.click(give, R.id.btn_zeng_me);
        assertEquals(AdderssManageActivity.class.getName(),
                shadowOf(give).getNextStartedActivity().getComponent().getClassName());
        // "Choose" shows the share dialog and switches the give screen's text to the
        // reselect-friend prompt.
        Host.click(give, R.id.btn_zeng_choose);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ATMShareDialog && share.isShowing());
        assertTrue(Host.texts(give).contains("重新选择好友"));
        share.dismiss();

        // Returning the gift asks for confirmation, marks order 90 "returned", and sends user 2 a
        // notice with type "3".
        Host.click(give, R.id.btn_zeng_return);
        confirm();
        assertTrue(Host.waitFor(() -> "发送消息成功".equals(Host.toast())));
        assertEquals("returned", Store.str(store.find("orders", "orderId", "90"), "giftStatus"));
        JsonObject notice = store.find("messages", "user_id2", "2");
        assertEquals("3", Store.str(notice, "type"));
        assertEquals("张小明退回了你赠送的陶瓷香薰炉", Store.str(notice, "text"));

        // A second return is refused with the already-returned toast.
        Host.click(give, R.id.btn_zeng_return);
        confirm();
        assertTrue(Host.waitFor(() -> "礼物已退回".equals(Host.toast())));
    }

    // ---- 界面操作 ----

    /** 在"我的账户"点 button（第一次先登录，从主菜单进"我的账户"），返回打开的界面 */
    private <T extends Activity> T open(int button) {
        // The first call logs in with user 1's phone and password, opens the account hub from the
        // main menu, and keeps it for later calls.
        if (hub == null) {
            Activity menu = Host.logIn("13800138001", "123456");
            Host.click(menu, R.id.menu_btn_wdzh);
            hub = Host.follow(menu);
        }
        // Each call clicks the hub again, so a screen opened twice is a new instance that fetches
        // fresh data.
        Host.click(hub, button);
        return Host.follow(hub);
    }

    /** 消息列表里某个标签的第 index 条，点开 */
    private NewsDetailActivity openMessage(int tab, int index) {
        NewsActivity news = open(R.id.zhgl_news_manager);
        Host.click(news, tab);
        // Waits until row index exists, e.g. index 0 needs at least one row, then clicks that
        // row's text, which opens the detail.
        assertTrue(Host.waitFor(() -> titles(news).size() > index));
        row(news, index).findViewById(R.id.tv_news_text).performClick();
        return Host.follow(news);
    }

    /** 点"回复"打开输入框，输入后再点一次发送 */
    private static void reply(NewsDetailActivity detail, String words) {
        // The first click only reveals the input box; the text must be set before the second click
        // sends it.
        Host.click(detail, R.id.btn_news_message);
        ((EditText) detail.findViewById(R.id.et_send_message)).setText(words);
        Host.click(detail, R.id.btn_news_message);
    }

    /** 点确认对话框的确定按钮 */
    private static void confirm() {
        // Uses whichever dialog was shown last; the settle lets the confirmed request's handlers
        // run.
        ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm).performClick();
        Host.settle();
    }

    // ---- 读屏幕 ----

    private static Adapter adapter(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // The lists carry header or footer views, so the wrapped adapter is unwrapped so that
        // index 0 is the first data row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(NewsActivity news, int index) {
        // Passing null as the convert view inflates a fresh, unattached row from the adapter's
        // current data, so it reflects what the adapter holds rather than what was last drawn.
        return adapter(news, R.id.list_news_show).getView(index, null, (ViewGroup) news.findViewById(R.id.list_news_show));
    }

    private static String rowText(NewsActivity news, int index, int id) {
        return ((TextView) row(news, index).findViewById(id)).getText().toString();
    }

    private static List<String> titles(NewsActivity news) {
        List<String> out = new ArrayList<String>();
        // The count is read again on every pass, so the loop follows the adapter as it is at that
        // moment.
        for (int i = 0; i < adapter(news, R.id.list_news_show).getCount(); i++) {
            out.add(rowText(news, i, R.id.tv_news_text));
        }
        return out;
    }

    /** 好友列表里显示出来的头像（每行三个） */
    private static List<HeadView> avatars(FriendManageActivity list) {
        // Each row has three avatar slots; only visible slots are collected, so hidden slots add
        // no names.
        List<HeadView> out = new ArrayList<HeadView>();
        Adapter adapter = adapter(list, R.id.gfgl_gridview);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list.findViewById(R.id.gfgl_gridview));
            for (int id : new int[] {R.id.listview_user_one, R.id.listview_user_two, R.id.listview_user_thress}) {
                HeadView head = (HeadView) row.findViewById(id);
                if (head.getVisibility() == View.VISIBLE) {
                    out.add(head);
                }
            }
        }
        return out;
    }

    private static List<String> names(FriendManageActivity list) {
        List<String> out = new ArrayList<String>();
        for (HeadView head : avatars(list)) {
            out.add(head.getName());
        }
        return out;
    }

    private static HeadView avatar(FriendManageActivity list, String name) {
        for (HeadView head : avatars(list)) {
            if (name.equals(head.getName())) {
                return head;
            }
        }
        // Failing here stops the test with the missing name instead of a NullPointerException from
        // a later click.
        throw new AssertionError("没有 " + name);
    }

    /**
     * Direction matters: follows("1", "3") is true only for a row where user 1 is the fan and user
     * 3 is the followed user.
     */
    private boolean follows(String fan, String faned) {
        for (JsonObject row : store.findAll("friends", "fanUser", fan)) {
            if (faned.equals(Store.str(row, "fanedUser"))) {
                return true;
            }
        }
        return false;
    }
}
