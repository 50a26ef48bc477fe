/*
 * Robolectric tests drive the creative-processing screens against a stub server that is started
 * before each test and stopped after it. They cover the processing list, the progress page of an
 * idea, the questionnaire, the design list and design detail, naming, and the "my participation"
 * lists. Each test checks what the screens show and, through the server's Store, the collect,
 * answer, praise and naming records that the screens' actions leave behind. The helpers at the
 * bottom log in and walk the menus to reach a screen, scroll lists to a given row, and read counts
 * and counters. Loads happen asynchronously, so results are awaited with Host.waitFor before they
 * are asserted.
 */
package com.atm.idea;

import static com.atm.idea.Host.tap;
import static com.atm.idea.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.activity.CreativeWorkActivity;
import com.atm.idea.activity.ProductDesinActivty;
import com.atm.idea.activity.ProductDesinDetailActivity;
import com.atm.idea.activity.QuestionActivty;
import com.atm.idea.activity.WorkingActivty;
import com.atm.idea.adpter.QuestionAdapter;
import com.atm.idea.fragment.quest.ListerFragment;
import com.atm.idea.stub.server.Store;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创意加工：加工列表、进度页（关注、分享、进入环节）、调查问卷、产品设计与设计详情、产品命名、我参与的。
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessTest {

    /**
     * Gives every test a fresh stub server, so records written by one test, such as praises,
     * collects, answers or namings, do not carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    /**
     * Stops the server again even when the test has already stopped it itself, as the failure-path
     * tests do.
     */
    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * The list shows five rows at first, and the footer loads a sixth. Tapping the image of ideaId
     * "3" opens WorkingActivty with flag 1, which is the flag the processing list passes.
     */
    @Test
    public void processingListShowsFivePerPageLoadsMoreAndOpensTheProgressPage() {
        CreativeWorkActivity work = openProcessing();
        XListView list = (XListView) work.findViewById(R.id.cyjg_lv);
        // Rows arrive from the server after the screen opens, so the count is awaited rather than
        // read at once.
        assertTrue(Host.waitFor(() -> rows(list) == 5));
        assertTrue(Host.texts(work).containsAll(Arrays.asList("创意加工", "宠物喂食器", "星空投影灯")));

        // Clicking the XListView footer is what asks for the next page; the test does not scroll
        // the list to trigger it.
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> rows(list) == 6));
        // rowView scrolls the list when needed, so isShown checks that the new row can actually be
        // brought on screen.
        assertTrue(rowView(list, R.id.item_cyjg_title, "蓝牙钥匙扣", R.id.item_cyjg_title).isShown());

        tap(rowView(list, R.id.item_cyjg_title, "星空投影灯", R.id.item_cyjg_img));
        // Robolectric records the intents that the activity starts; this takes the one the image
        // tap produced.
        Intent progress = shadowOf(work).getNextStartedActivity();
        assertEquals(WorkingActivty.class.getName(), progress.getComponent().getClassName());
        assertEquals("3", progress.getStringExtra("ideaId"));
        assertEquals(1, progress.getIntExtra("flag", 0));
    }

    /**
     * Opens the processing screen twice from the same menu. Loading more on the first screen must
     * grow only the first list: it reaches six rows while the second stays at five.
     */
    @Test
    public void aSecondProcessingScreenLeavesTheFirstOnesListItsOwn() {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_cyjg);
        XListView first = (XListView) Host.follow(menu).findViewById(R.id.cyjg_lv);
        assertTrue(Host.waitFor(() -> rows(first) == 5));
        Host.click(menu, R.id.menu_btn_cyjg);
        XListView second = (XListView) Host.follow(menu).findViewById(R.id.cyjg_lv);
        assertTrue(Host.waitFor(() -> rows(second) == 5));

        first.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> rows(first) == 6));
        assertEquals(5, rows(second));
    }

    /**
     * Checks the stage counters of ideaId "3". Following toggles the counter from 1 to 0 and back
     * to 1, and each step is mirrored in the "collects" records. Share opens a dialog. A stage
     * showing "未开始" opens nothing when clicked, while the design stage opens ProductDesinActivty
     * with type 0 and productState "noend".
     */
    @Test
    public void progressPageShowsTheStagesFollowsSharesAndOpensOnlyOpenStages() {
        WorkingActivty working = openProgress("星空投影灯");
        assertTrue(Host.texts(working).containsAll(Arrays.asList("为你而造详情", "把星空投在天花板上，助眠又好看。",
                "李小红", "帮你调研1", "帮你设计2", "帮你命名0")));
        assertEquals("5", text(working, R.id.bar_wj));
        assertEquals("10", text(working, R.id.bar_cp));
        assertEquals("未开始", text(working, R.id.bar_mm));
        assertEquals("未开始", text(working, R.id.bar_dy));

        View follow = working.findViewById(R.id.cpxq_cp_collect);
        assertEquals("1", num(follow));
        tap(follow);
        assertTrue(Host.waitFor(() -> "0".equals(num(follow))));
        // After unfollowing, the server must hold no collect record for ideaId "3", not just a
        // lowered count on screen.
        assertTrue(Host.server.getStore().findAll("collects", "ideaId", "3").isEmpty());
        tap(follow);
        assertTrue(Host.waitFor(() -> "1".equals(num(follow))));
        assertEquals(1, Host.server.getStore().findAll("collects", "ideaId", "3").size());

        Host.click(working, R.id.master_bar_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        Host.click(working, R.id.line_mm);
        // A null result means the click on the unstarted naming stage launched no activity at all.
        assertNull(shadowOf(working).getNextStartedActivity());
        Host.click(working, R.id.line_sj);
        Intent design = shadowOf(working).getNextStartedActivity();
        assertEquals(ProductDesinActivty.class.getName(), design.getComponent().getClassName());
        assertEquals(0, design.getIntExtra("type", -1));
        assertEquals("noend", design.getStringExtra("productState"));
    }

    /**
     * The server is stopped before the row is tapped, so the detail request fails with the toast.
     * Tapping share then must neither crash nor close the page, even though it has no detail to
     * share.
     */
    @Test
    public void progressPageShareBeforeTheDetailHasLoadedDoesNothing() {
        CreativeWorkActivity work = openProcessing();
        XListView list = (XListView) work.findViewById(R.id.cyjg_lv);
        assertTrue(Host.waitFor(() -> rows(list) == 5));
        Host.stopServer();
        tap(rowView(list, R.id.item_cyjg_title, "星空投影灯", R.id.item_cyjg_img));
        WorkingActivty working = Host.follow(work);
        assertTrue(Host.waitToast("服务器无法处理请求"));
        Host.click(working, R.id.master_bar_share);
        assertFalse(working.isFinishing());
    }

    /**
     * Answers the two choice questions and the text question, then submits. The result text and
     * the chosen sign appear, and three answer records for user "1" and idea "3" are stored in
     * question order. Closing the result dialog finishes the questionnaire. Once the progress page
     * resumes, its survey count rises to 2, and clicking the stage again shows the
     * already-submitted message instead of opening anything.
     */
    @Test
    public void questionnaireOneQuestionAPageSubmitsTheAnswersAndTheStageShowsItAnswered() {
        WorkingActivty working = openProgress("星空投影灯");
        Host.click(working, R.id.line_wj);
        QuestionActivty quest = Host.follow(working);
        answerChoices(quest);
        assertTrue(Host.texts(quest).containsAll(Arrays.asList("您对这款投影灯还有什么建议？", "3", "/3", "提交问卷")));

        ((EditText) quest.findViewById(R.id.quest_edit_et)).setText("希望能投出流星");
        Host.click(quest, R.id.button_bottom_sub);
        assertTrue(Host.waitFor(() -> Host.texts(quest).contains("好奇多变，适合会流动的星云。")));
        assertTrue(Host.texts(quest).contains("双子座"));
        List<JsonObject> answers = answers("1", "3");
        assertEquals(3, answers.size());
        assertEquals("外观", Store.str(answers.get(0), "answer"));
        assertEquals("双子座", Store.str(answers.get(1), "answer"));
        assertEquals("希望能投出流星", Store.str(answers.get(2), "answer"));

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_question_dialog_sub));
        assertTrue(quest.isFinishing());
        // Delivers the questionnaire's result to the progress page, and comeBack then pauses and
        // resumes it, as when returning from it. The count is awaited afterwards because it is
        // reloaded.
        Host.handBack(working, quest, 0);
        comeBack(working);
        assertTrue(Host.waitFor(() -> Host.texts(working).contains("帮你调研2")));
        Host.click(working, R.id.line_wj);
        assertTrue(Host.texts(working).contains("问卷已提交，感谢您的参与！"));
        assertNull(shadowOf(working).getNextStartedActivity());
    }

    /**
     * The first submit fails because the server is down. After the server restarts, the second
     * submit must still produce one answer per question. With three questions, answerList must
     * hold three entries, not four with the text answer added twice.
     */
    @Test
    public void questionnaireSubmittedAgainAfterAFailedSubmitSendsTheTextAnswerOnce() throws Exception {
        WorkingActivty working = openProgress("星空投影灯");
        Host.click(working, R.id.line_wj);
        QuestionActivty quest = Host.follow(working);
        answerChoices(quest);
        ((EditText) quest.findViewById(R.id.quest_edit_et)).setText("希望能投出流星");
        Host.stopServer();
        Host.click(quest, R.id.button_bottom_sub);
        assertTrue(Host.waitToast("服务器无法处理请求"));
        Host.startServer();
        Host.click(quest, R.id.button_bottom_sub);
        assertTrue(Host.waitFor(() -> Host.texts(quest).contains("好奇多变，适合会流动的星云。")));
        // 发给服务的回答列表里每道题一条
        assertEquals(3, quest.answerList.size());
    }

    /**
     * Starts the questionnaire directly with the extras a progress page would pass. It leaves the
     * text question empty, so the submit is refused with a toast, the screen stays open, and
     * nothing is stored.
     */
    @Test
    public void questionnaireRefusesASubmitWithAnUnansweredQuestion() {
        Host.logIn("13800138001", "123456");
        Intent intent = new Intent();
        intent.putExtra("ideaId", "3");
        intent.putExtra("countNum", "5");
        QuestionActivty quest = Host.start(QuestionActivty.class, intent);
        answerChoices(quest);
        Host.click(quest, R.id.button_bottom_sub);
        assertEquals("请填写问卷", Host.toast());
        assertFalse(quest.isFinishing());
        assertTrue(answers("1", "3").isEmpty());
    }

    /**
     * The design list holds ten rows, and its title carries the count: "产品设计10", then "产品设计11"
     * after the footer loads the rest. Praising another user's design raises its counter from 1 to
     * 2 and stores a second "design" praise for target "1".
     */
    @Test
    public void designsListTenPerPageLoadMoreAndPraiseAnothersDesign() {
        ProductDesinActivty designs = openDesigns();
        XListView list = (XListView) designs.findViewById(R.id.desinlist);
        assertEquals(10, rows(list));
        assertTrue(Host.texts(designs).containsAll(Arrays.asList("星球款", "王大力")));

        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> "产品设计11".equals(text(designs, R.id.master_bar_title))));
        assertEquals(11, rows(list));

        View praise = rowView(list, R.id.item_cygl_cycp_left_text, "星球款", R.id.item_desin_point);
        assertEquals("1", num(praise));
        tap(praise);
        assertTrue(Host.waitFor(() -> "2".equals(num(rowView(list, R.id.item_cygl_cycp_left_text, "星球款",
                R.id.item_desin_point)))));
        assertEquals(2, praises("design", "1"));

        // 滚到列表末尾：已赞那一行的控件改显示一个未赞的设计，又可以点赞
        View praised = rowView(list, R.id.item_cygl_cycp_left_text, "星球款", R.id.item_desin_point);
        // Called only for its side effect: finding this row scrolls the list to its end, so the
        // views are recycled before the earlier praise widget is checked.
        rowView(list, R.id.item_cygl_cycp_left_text, "云朵款", R.id.item_desin_point);
        assertTrue(praised.isShown());
        assertEquals("赞", text(praised, R.id.h3_active_label));
        assertTrue(praised.isEnabled());
    }

    /**
     * The user's own design is refused in the list by a local toast. In the detail screen the same
     * tap reaches the server, which refuses it as well: the toast appears, no praise for design
     * "2" is stored, and the counter stays at 0.
     */
    @Test
    public void praiseIsRefusedForOnesOwnDesignInTheListAndByTheServerInTheDetail() {
        ProductDesinActivty designs = openDesigns();
        XListView list = (XListView) designs.findViewById(R.id.desinlist);
        tap(rowView(list, R.id.item_cygl_cycp_left_text, "极简款", R.id.item_desin_point));
        assertEquals("自己提交设计不能点赞", Host.toast());

        tap(rowView(list, R.id.item_cygl_cycp_left_text, "极简款", R.id.item_cyjg_desin_img));
        Activity detail = Host.follow(designs);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("一块圆柱，只留一个按钮。")));
        tap(detail.findViewById(R.id.cpxq_desc_cp_collect));
        assertTrue(Host.waitFor(() -> "自己提交设计不能点赞".equals(Host.toast()) && praises("design", "2") == 0));
        assertEquals("0", num(detail.findViewById(R.id.cpxq_desc_cp_collect)));
    }

    /**
     * The detail shows the design's text fields. Clicking the first layout hides it and shows the
     * fuller fields. Clicking the second layout brings the first one back and hides the second.
     * The praise counter then goes from 1 to 2, and share opens a dialog.
     */
    @Test
    public void designDetailShowsTheDesignPraisesItTogglesTheLayoutAndShares() {
        ProductDesinActivty designs = openDesigns();
        XListView list = (XListView) designs.findViewById(R.id.desinlist);
        tap(rowView(list, R.id.item_cygl_cycp_left_text, "星球款", R.id.item_cyjg_desin_img));
        ProductDesinDetailActivity detail = Host.follow(designs);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("灯体做成一颗小行星，放在床头像一件摆件。")));
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("星球款", "星空投影灯", "王大力",
                "磨砂白球体，光从细孔中透出。")));

        Host.click(detail, R.id.sjxq_layout_sche);
        assertEquals(View.GONE, detail.findViewById(R.id.sjxq_layout_sche).getVisibility());
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("顶部触摸开关，底座可旋转调整投影角度。",
                "ABS 外壳，内置 LED 灯珠。", "结构简单，可以直接量产。")));
        Host.click(detail, R.id.sjxq_layout_line);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sjxq_layout_sche).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sjxq_layout_line).getVisibility());

        View praise = detail.findViewById(R.id.cpxq_desc_cp_collect);
        assertEquals("1", num(praise));
        tap(praise);
        assertTrue(Host.waitFor(() -> "2".equals(num(praise))));
        assertEquals(2, praises("design", "1"));

        Host.click(detail, R.id.master_bar_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // 回到设计列表：列表重新载入，这个设计已赞
        Host.click(detail, R.id.master_bar_back);
        // Going back pauses and resumes the list screen, which reloads its list. product_layout
        // must then hold exactly one child, and the row must show the new praise count of 2.
        comeBack(designs);
        assertEquals(1, ((ViewGroup) designs.findViewById(R.id.product_layout)).getChildCount());
        XListView list2 = (XListView) designs.findViewById(R.id.desinlist);
        assertTrue(Host.waitFor(() -> "2".equals(num(rowView(list2, R.id.item_cygl_cycp_left_text, "星球款",
                R.id.item_desin_point)))));
    }

    /**
     * The naming stage of ideaId "5" shows 3 and opens the naming list with one name. Praising
     * that name stores a second "naming" praise for target "1". Submitting a new name hides the
     * edit area and raises the title to "产品命名2". The stored record carries userId "1" and ideaId
     * "5".
     */
    @Test
    public void namingListsNamesPraisesOneAndSubmitsANewName() {
        WorkingActivty working = openProgress("节气书签");
        assertEquals("3", text(working, R.id.bar_mm));
        Host.click(working, R.id.line_mm);
        ProductDesinActivty naming = Host.follow(working);
        assertTrue(Host.waitFor(() -> "产品命名1".equals(text(naming, R.id.master_bar_title))));
        XListView list = (XListView) naming.findViewById(R.id.nameList);
        assertTrue(Host.texts(naming).containsAll(Arrays.asList("节气签", "李小红")));

        View praise = rowView(list, R.id.item_cyjgname_title, "节气签", R.id.item_name_point);
        assertEquals("1", num(praise));
        tap(praise);
        assertTrue(Host.waitFor(() -> "2".equals(num(rowView(list, R.id.item_cyjgname_title, "节气签",
                R.id.item_name_point)))));
        assertEquals(2, praises("naming", "1"));

        Host.click(naming, R.id.btn_name_submat);
        assertEquals(View.VISIBLE, naming.findViewById(R.id.product_name_linlayout_edit).getVisibility());
        ((EditText) naming.findViewById(R.id.sub_cpmm_name)).setText("书香节气");
        Host.click(naming, R.id.sub_cpmm_name_sub);
        assertTrue(Host.waitFor(() -> "产品命名2".equals(text(naming, R.id.master_bar_title))));
        assertEquals("命名成功提交!", Host.toast());
        assertEquals(View.GONE, naming.findViewById(R.id.product_name_linlayout_edit).getVisibility());
        assertTrue(Host.texts(naming).contains("书香节气"));
        JsonObject stored = Host.server.getStore().find("namings", "naming", "书香节气");
        assertEquals("1", Store.str(stored, "userId"));
        assertEquals("5", Store.str(stored, "ideaId"));
    }

    /**
     * Opens naming directly with type 1 through stage. An empty name is refused by a toast, and
     * the store keeps the two namings it had before.
     */
    @Test
    public void namingRefusesAnEmptyName() {
        Host.logIn("13800138001", "123456");
        ProductDesinActivty naming = Host.start(ProductDesinActivty.class, stage("5", 1, "noend"));
        assertTrue(Host.waitFor(() -> "产品命名1".equals(text(naming, R.id.master_bar_title))));
        Host.click(naming, R.id.btn_name_submat);
        Host.click(naming, R.id.sub_cpmm_name_sub);
        assertEquals("产品命名不能为空!", Host.toast());
        assertEquals(2, Host.server.getStore().list("namings").size());
    }

    /**
     * The participation screen shows a count per kind: 1 questionnaire, 2 designs and 1 naming.
     * Each kind opens a list of the ideas taken part in. Tapping a design idea opens
     * WorkingActivty with flag 2, and that page goes straight on to the design list of ideaId "3"
     * with type 0, with no further click.
     */
    @Test
    public void participationShowsTheCountsListsTheIdeasAndOpensTheStage() {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_wdzh);
        Activity account = Host.follow(menu);
        Host.click(account, R.id.zhgl_attend_manager);
        Activity attend = Host.follow(account);
        assertTrue(Host.waitFor(() -> Host.texts(attend).containsAll(Arrays.asList("问卷调查：1", "产品设计：2",
                "产品命名：1"))));

        assertTrue(attended(attend, R.id.btn_cyu_wj).containsAll(Arrays.asList("我参与的问卷", "节气书签")));
        assertTrue(attended(attend, R.id.btn_cyu_mingm).containsAll(Arrays.asList("我参与的命名", "蓝牙钥匙扣")));

        Host.click(attend, R.id.btn_cyu_shej);
        Activity shown = Host.follow(attend);
        ListView list = (ListView) shown.findViewById(R.id.list_wenj_show);
        assertTrue(Host.waitFor(() -> rows(list) == 2));
        assertTrue(Host.texts(shown).containsAll(Arrays.asList("我参与的设计", "星空投影灯", "节气书签")));

        tap(rowView(list, R.id.tv_wenj_view, "星空投影灯", R.id.img_wenj_view));
        WorkingActivty working = Host.follow(shown);
        assertEquals(2, working.getIntent().getIntExtra("flag", 0));
        // No click comes between the two follows, so the design screen must be started by the
        // progress page itself when it opens with flag 2.
        Activity design = Host.follow(working);
        assertTrue(design instanceof ProductDesinActivty);
        assertEquals("3", design.getIntent().getStringExtra("ideaId"));
        assertEquals(0, design.getIntent().getIntExtra("type", -1));
    }

    // ---- 区域内的小工具 ----

    /** 主菜单 → 创意加工 */
    private static CreativeWorkActivity openProcessing() {
        // Every helper path starts from a fresh login, so each test navigates the screens as the
        // same fixture user.
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_cyjg);
        return Host.follow(menu);
    }

    /** 创意加工列表中点开 name 的进度页，等它载入 */
    private static WorkingActivty openProgress(String name) {
        CreativeWorkActivity work = openProcessing();
        XListView list = (XListView) work.findViewById(R.id.cyjg_lv);
        assertTrue(Host.waitFor(() -> rows(list) == 5));
        tap(rowView(list, R.id.item_cyjg_title, name, R.id.item_cyjg_img));
        WorkingActivty working = Host.follow(work);
        // Waiting for the idea's title on the progress page ensures the detail has loaded before
        // callers read its counters.
        assertTrue(Host.waitFor(() -> name.equals(text(working, R.id.cpxq_cp_txt_title))));
        return working;
    }

    /** 星空投影灯的进度页 → 产品设计 */
    private static ProductDesinActivty openDesigns() {
        WorkingActivty working = openProgress("星空投影灯");
        Host.click(working, R.id.line_sj);
        ProductDesinActivty designs = Host.follow(working);
        // The title embeds the row count, so awaiting "产品设计10" means the first page of ten designs
        // is in.
        assertTrue(Host.waitFor(() -> "产品设计10".equals(text(designs, R.id.master_bar_title))));
        return designs;
    }

    /** 在“我参与的”点一类，返回打开的列表上的文字（只有一行） */
    private static List<String> attended(Activity attend, int button) {
        Host.click(attend, button);
        Activity shown = Host.follow(attend);
        ListView list = (ListView) shown.findViewById(R.id.list_wenj_show);
        // The caller relies on each participation list holding exactly one idea, so the texts
        // returned belong to that single row and the screen header.
        assertTrue(Host.waitFor(() -> rows(list) == 1));
        return Host.texts(shown);
    }

    /** 进度页打开环节时带的参数 */
    private static Intent stage(String ideaId, int type, String state) {
        // The title extra is left empty. Type 0 opens designs and type 1 opens naming, matching
        // what the progress page sends.
        Intent intent = new Intent();
        intent.putExtra("title", "");
        intent.putExtra("ideaId", ideaId);
        intent.putExtra("type", type);
        intent.putExtra("productState", state);
        return intent;
    }

    /** 问卷的两道选择题：选“外观”，再选“双子座”，翻到最后的填空题 */
    private static void answerChoices(QuestionActivty quest) {
        // Waits for question 1 of 3 to be shown. After each choice, the wait also requires the
        // previous page's fragment to be hidden, so the next choice goes to the page that is
        // really on screen.
        assertTrue(Host.waitFor(() -> Host.texts(quest).containsAll(Arrays.asList("您最看重星空投影灯的哪一点？",
                "1", "/3"))));
        choose((ListerFragment) quest.firstFrag, "外观");
        assertTrue(Host.waitFor(() -> Host.texts(quest).containsAll(Arrays.asList("您的星座是？", "2", "/3"))
                && !quest.firstFrag.isVisible()));
        choose((ListerFragment) quest.secFrag, "双子座");
        assertTrue(Host.waitFor(() -> Host.texts(quest).contains("您对这款投影灯还有什么建议？")
                && !quest.secFrag.isVisible()));
    }

    /** 在选择题页点一个选项 */
    private static void choose(ListerFragment page, String option) {
        // The option is located by its index in the adapter's own list rather than by scanning row
        // views. The message passed to assertTrue names the missing option when it is absent.
        ListView options = (ListView) page.getView().findViewById(R.id.quest_lister_list);
        List<String> all = ((QuestionAdapter) options.getAdapter()).mQustList;
        int i = all.indexOf(option);
        assertTrue(option, i >= 0);
        // A fresh row view from the adapter stands in for the clicked view, with the position also
        // used as the id. settle lets the click's handlers run before the caller waits.
        options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        Host.settle();
    }

    /** 列表中文字 textId 为 text 的一行里的 viewId 控件（必要时把列表滚到那一行） */
    private static View rowView(ListView list, int textId, String text, int viewId) {
        // Checks only the rows attached right now, and scrolls down by one position per pass. The
        // outer loop is bounded by getCount, so a text that never appears ends in an
        // AssertionError. Example: if positions 0–6 are attached and the target is at 9, the
        // passes select positions 1, 2 and 3, settling each time, until row 9 is attached and its
        // viewId child is returned.
        for (int pos = 0; pos < list.getCount(); pos++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView t = (TextView) row.findViewById(textId);
                if (t != null && text.contentEquals(t.getText())) {
                    return row.findViewById(viewId);
                }
            }
            list.setSelection(pos + 1);
            Host.settle();
        }
        throw new AssertionError("没有找到 " + text);
    }

    /** 列表的行数（不含列表头尾） */
    private static int rows(ListView list) {
        // getCount of a list with headers or footers includes them. For example, an adapter count
        // of 7 with one header and one footer gives 5 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Follow and praise widgets share a layout whose h3_active_num text is the counter shown to
     * the user.
     */
    private static String num(View interactive) {
        return ((TextView) interactive.findViewById(R.id.h3_active_num)).getText().toString();
    }

    /**
     * The store is queried by ideaId only, so answers from other users of the same idea are
     * filtered out here by userId.
     */
    private static List<JsonObject> answers(String userId, String ideaId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : Host.server.getStore().findAll("answers", "ideaId", ideaId)) {
            if (userId.equals(Store.str(a, "userId"))) {
                rows.add(a);
            }
        }
        return rows;
    }

    /**
     * Designs and namings can share a targetId, for example "1", so praises are counted for the
     * given kind only.
     */
    private static int praises(String kind, String targetId) {
        int n = 0;
        for (JsonObject p : Host.server.getStore().findAll("praises", "targetId", targetId)) {
            if (kind.equals(Store.str(p, "kind"))) {
                n++;
            }
        }
        return n;
    }

    /** 用户从上层界面回到 activity：系统先暂停再恢复它 */
    private static void comeBack(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Host.settle();
    }

}
