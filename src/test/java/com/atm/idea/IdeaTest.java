/*
 * Drives the idea screens of the app under Robolectric by logging in through Host, clicking
 * through activities and then checking both the texts on screen and the rows kept in the stub
 * server's Store. setUp starts the server and registers DeviceMedia as the MediaStore provider
 * before each test, and tearDown stops the server afterwards. Pictures written to external storage
 * by writeImage or takePhoto are what DeviceMedia lists, so they are what the photo wall offers.
 * Private helpers wrap the repeated navigation, the lookups in two-per-row lists and the confirm
 * dialogs, and results that arrive later are asserted through Host.waitFor.
 */
package com.atm.idea;

import static com.atm.idea.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.atm.idea.activity.CommentActivity;
import com.atm.idea.activity.CreativeDetailActivity;
import com.atm.idea.activity.CreativeManageActivity;
import com.atm.idea.activity.CreativeShowActivity;
import com.atm.idea.activity.CreativeSubmitActivity;
import com.atm.idea.activity.FriendManageDetailActivity;
import com.atm.idea.activity.ImageEyeActivity;
import com.atm.idea.activity.PhotoWallActivity;
import com.atm.idea.activity.WorkingActivty;
import com.atm.idea.adpter.CytjGridAdapter;
import com.atm.idea.stub.server.Store;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 创意：展示、往期展示、提交（相机与相册）、修改与删图、删除、详情（赞、关注、分享、头像）、创意管理、大图浏览、相册选图、我参与的创意。
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the activities that talk to it are launched, and stopped
        // again in tearDown, so each test gets its own server run.
        Host.startServer();
        // 设备：有 SD 卡，媒体库列出其中的图片
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering DeviceMedia under MediaStore.AUTHORITY makes MediaStore queries from the app
        // resolve to that provider, which lists files on the shadow SD card marked as mounted on
        // the line above.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void showcaseListsNewestTwoPerRowLoadsMoreFiltersByCategoryAndOpensAnIdea() {
        CreativeShowActivity show = openShowcase();
        XListView list = (XListView) show.mCyzsFragment.getView().findViewById(R.id.cyzsList);
        assertTrue(Host.waitFor(() -> Host.texts(show).containsAll(Arrays.asList("折叠收纳凳", "宠物喂食器"))));
        // Each row holds up to two ideas, one left and one right, so 5 rows hold between 9 and 10
        // ideas on the first page.
        assertEquals(5, rows(list));
        ImageView cover = cell(list, "折叠收纳凳");
        // The cover counts as loaded once its drawable was no longer created from the default_img
        // placeholder resource.
        assertTrue(Host.waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default_img));

        // Clicking the XListView footer asks for the next page, and the list grows from 5 to 6
        // rows.
        list.mFooterView.performClick();
        assertTrue(Host.waitFor(() -> rows(list) == 6));
        // The adapter position of the last data row is the header count plus rows minus one, for
        // example 1 + 6 - 1 = 6, and selecting it brings the newly loaded ideas into view so their
        // texts can be found.
        list.setSelection(list.getHeaderViewsCount() + rows(list) - 1);
        assertTrue(Host.waitFor(() -> Host.texts(show).containsAll(Arrays.asList("旅行分装瓶", "蓝牙钥匙扣"))));

        Host.click(show, R.id.master_bar_category);
        // The category list lives in the activity, and pick matches an entry by its text and
        // clicks it, so the list must already hold that category.
        pick((ListView) show.findViewById(R.id.category_list), "数码科技");
        assertTrue(Host.waitFor(() -> rows(list) == 2));
        List<String> texts = Host.texts(show);
        assertTrue(texts.containsAll(Arrays.asList("宠物喂食器", "星空投影灯", "智能水杯")));
        assertFalse(texts.contains("折叠收纳凳"));

        // Tapping this idea starts WorkingActivty rather than the detail screen, with ideaId "8"
        // and flag 1 in the intent, and the test reads that intent without following it.
        clickIdea(list, "宠物喂食器");
        Intent progress = shadowOf(show).getNextStartedActivity();
        assertEquals(WorkingActivty.class.getName(), progress.getComponent().getClassName());
        assertEquals("8", progress.getStringExtra("ideaId"));
        assertEquals(1, progress.getIntExtra("flag", 0));

        clickIdea(list, "智能水杯");
        // A different idea in the same filtered list opens CreativeDetailActivity, whose
        // description text is loaded afterwards.
        Activity detail = Host.follow(show);
        assertTrue(detail instanceof CreativeDetailActivity);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("记录每天喝水量，到点提醒喝水。")));
    }

    @Test
    public void pastShowcaseListsTheChosenMonth() {
        CreativeShowActivity show = openShowcase();
        Host.click(show, R.id.cyzs_btn_wqzs);
        View past = show.mWqcyzsFragment.getView();
        // Both fragment visibilities are checked, because the switch counts only once the past
        // showcase is shown and the current one is hidden.
        assertTrue(Host.waitFor(() -> show.mWqcyzsFragment.isVisible() && !show.mCyzsFragment.isVisible()));
        assertEquals("往期展示", ((TextView) past.findViewById(R.id.master_bar_title)).getText().toString());

        past.findViewById(R.id.cyzs_date_year).performClick();
        // The first entry of the year popup is expected to be the current calendar year, so the
        // list starts at the present and earlier years follow.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), popupList().getAdapter().getItem(0));
        pick(popupList(), "2016");
        past.findViewById(R.id.cyzs_date_month).performClick();
        // The month entry is picked after the year, each from the popup that the last click
        // opened, so popupList always reads the latest PopupWindow.
        pick(popupList(), "5");
        XListView list = (XListView) past.findViewById(R.id.cyzsList);
        assertTrue(Host.waitFor(() -> rows(list) == 2));
        List<String> texts = Host.texts(show);
        assertTrue(texts.containsAll(Arrays.asList("手绘帆布包", "星空投影灯", "智能水杯")));
        assertFalse(texts.contains("折叠收纳凳"));
    }

    @Test
    public void leavingWhileThePastShowcaseSlidesInKeepsTheSwitch() {
        CreativeShowActivity show = openShowcase();
        // 点往期展示后，滑动动画结束前用户按 Home 离开，界面保存了状态
        show.findViewById(R.id.cyzs_btn_wqzs).performClick();
        // The pause and the save of instance state happen before the slide finishes, which is the
        // window in which a fragment change could be lost.
        Instrumentation inst = ShadowInstrumentation.getInstrumentation();
        inst.callActivityOnPause(show);
        inst.callActivityOnSaveInstanceState(show, new Bundle());
        assertTrue(Host.waitFor(() -> !show.mCyzsFragment.isVisible()));
        // After resume the past showcase must still be shown, meaning the switch survived the
        // saved state.
        inst.callActivityOnResume(show);
        assertTrue(Host.waitFor(() -> show.mWqcyzsFragment.isVisible()));
    }

    @Test
    public void submitIdeaWithCameraPhotoStoresItAndListsItInMyIdeas() throws Exception {
        // Logs in as the account that the store knows as userId "1", which is the userId the new
        // idea is expected to carry.
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_tjcy);
        CreativeSubmitActivity submit = Host.follow(menu);
        assertTrue(Host.texts(submit).contains("提交创意"));

        Host.click(submit, R.id.cytj_btn_img_none_add);
        // The add-image dialog offers camera and album; the camera button starts an
        // ACTION_IMAGE_CAPTURE intent, which takePhoto answers.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_camera));
        takePhoto(submit);
        GridView grid = (GridView) submit.findViewById(R.id.cytj_imgbar);
        assertEquals(1, ((CytjGridAdapter) grid.getAdapter()).mCytjHelperList.size());

        fillForm(submit, "节气茶包", "二十四节气各一味茶。", "文化创意");
        Host.click(submit, R.id.cytj_btn_submat);
        assertTrue(Host.waitFor(() -> Host.texts(submit).contains("您的创意《节气茶包》已提交成功，是否继续提交创意？")));
        JsonObject idea = Host.server.getStore().find("ideas", "ideaName", "节气茶包");
        assertEquals("1", Store.str(idea, "userId"));
        assertEquals("文化创意", Store.str(idea, "typeName"));
        // The pictures field is a comma-separated list of stored paths, so one camera photo gives
        // exactly one entry after splitting on commas.
        assertEquals(1, Store.str(idea, "pictures").split(",").length);

        // Cancelling the "continue submitting?" dialog leads to CreativeManageActivity instead of
        // a new form.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_cancel));
        Activity manage = Host.follow(submit);
        assertTrue(manage instanceof CreativeManageActivity);
        // The owner's idea count rises from the 4 that openMyIdeas expects to 5 with this
        // submission.
        assertTrue(Host.waitFor(() -> Host.texts(manage).containsAll(Arrays.asList("节气茶包", "我的创意5"))));

        Host.click(menu, R.id.menu_btn_cyzs);
        Activity show = Host.follow(menu);
        assertTrue(Host.waitFor(() -> Host.texts(show).contains("节气茶包")));
    }

    @Test
    public void submitRefusesAnEmptyTitle() {
        CreativeSubmitActivity submit = openSubmit();
        fillForm(submit, "", "没有名字的创意", "其他");
        Host.click(submit, R.id.cytj_btn_submat);
        // The toast is read right after the click with no wait, so the title check happens before
        // any request is sent, and the store holds no idea with this description.
        assertEquals("请填写创意名称", Host.toast());
        assertNull(Host.server.getStore().find("ideas", "description", "没有名字的创意"));
    }

    @Test
    public void cancelledCameraShotAddsNoPhotoAndTheIdeaStillSubmits() {
        CreativeSubmitActivity submit = openSubmit();
        Host.click(submit, R.id.cytj_btn_img_none_add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_camera));
        Intent capture = shadowOf(submit).getNextStartedActivity();
        // A cancelled capture comes back with RESULT_CANCELED and null data, and Host.settle lets
        // the activity handle it before the grid is read.
        shadowOf(submit).receiveResult(capture, Activity.RESULT_CANCELED, null);
        Host.settle();
        GridView grid = (GridView) submit.findViewById(R.id.cytj_imgbar);
        // No picture entry is added for a cancelled shot, so the adapter's list stays empty and
        // the form still submits without pictures.
        assertEquals(0, ((CytjGridAdapter) grid.getAdapter()).mCytjHelperList.size());

        fillForm(submit, "随手灯", "拍照取消后照样提交。", "其他");
        Host.click(submit, R.id.cytj_btn_submat);
        assertTrue(Host.waitFor(() -> Host.server.getStore().find("ideas", "ideaName", "随手灯") != null));
    }

    @Test
    public void unreadablePictureIsReportedAndTheIdeaSubmitsWithoutIt() throws Exception {
        // 设备的解码器读不出坏文件
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The text bytes written here are not image data, and since p1.jpg is the only picture on
        // the card, pickFromWall(submit, 1) selects it.
        File bad = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("没拍完的照片".getBytes("UTF-8"));
        }
        CreativeSubmitActivity submit = openSubmit();
        Host.click(submit, R.id.cytj_btn_img_none_add);
        pickFromWall(submit, 1);
        assertTrue(Host.waitToast("图片加载失败,请重新选择!"));
        // The unreadable entry still sits at grid position 0 after the failure toast, and deleting
        // it leaves the form with no pictures.
        deleteImage(submit, 0);

        fillForm(submit, "坏图创意", "图片读不出来。", "其他");
        Host.click(submit, R.id.cytj_btn_submat);
        assertTrue(Host.waitFor(() -> Host.server.getStore().find("ideas", "ideaName", "坏图创意") != null));
    }

    @Test
    public void editAddsPhotosDropsOneAndSubmitsWithAllPictures() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Modification times 1000, 2000 and 3000 ms give the three files a fixed order in
            // DeviceMedia and different pixel colours, for example 2000 % 255 = 215 for the red of
            // p2.
            writeImage(new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg"), i * 1000L);
        }
        // Idea "1" is given a single stored picture, so in the edit grid child 0 is that image and
        // child 1 is the add button.
        idea("1").addProperty("pictures", "img/idea1a.png");
        CreativeManageActivity manage = openMyIdeas();
        Activity detail = openIdea(manage, "折叠收纳凳");
        Host.click(detail, R.id.master_bar_edit);
        CreativeSubmitActivity edit = Host.follow(detail);
        tap(((GridView) edit.findViewById(R.id.cytj_imgbar)).getChildAt(1).findViewById(R.id.item_cytj_grid_add));
        pickFromWall(edit, 3);
        // 已有一张图，新选的三张在其后；删去新选的第二张
        deleteImage(edit, 2);

        chooseType(edit, "家居生活");
        Host.click(edit, R.id.cytj_btn_submat);
        assertTrue(Host.waitFor(() -> Host.texts(edit).contains("您的创意《折叠收纳凳》已提交成功，是否继续提交创意？")));
        // One stored picture plus three new ones minus the one deleted leaves three, stored again
        // under new names numbered 1 to 3.
        assertEquals("img/idea1_1.png,img/idea1_2.png,img/idea1_3.png", Store.str(idea("1"), "pictures"));
    }

    @Test
    public void editOwnIdeaRemovesAStoredPictureAndSavesTheChanges() {
        CreativeManageActivity manage = openMyIdeas();
        Activity detail = openIdea(manage, "折叠收纳凳");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.master_bar_edit).getVisibility());
        Host.click(detail, R.id.master_bar_edit);
        CreativeSubmitActivity edit = Host.follow(detail);
        assertTrue(Host.texts(edit).containsAll(Arrays.asList("编辑创意", "折叠收纳凳")));
        GridView grid = (GridView) edit.findViewById(R.id.cytj_imgbar);
        CytjGridAdapter images = (CytjGridAdapter) grid.getAdapter();
        // The idea's seeded pictures field holds two stored images, and both show in the edit
        // grid.
        assertEquals(2, images.mCytjHelperList.size());

        tap(grid.getChildAt(0).findViewById(R.id.item_cytj_grid_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm));
        // Deleting a stored image removes it on the server at once, before the form is submitted,
        // so the store already holds only the other picture.
        assertTrue(Host.waitFor(() -> "删除图片成功!".equals(Host.toast())));
        assertEquals(1, images.mCytjHelperList.size());
        assertEquals("img/idea1b.png", Store.str(idea("1"), "pictures"));

        // The remaining stored image is submitted from its loaded stream, so the test waits until
        // that stream exists before submitting.
        assertTrue(Host.waitFor(() -> images.mCytjHelperList.get(0).getImageStream() != null));
        ((EditText) edit.findViewById(R.id.cytj_cp_title)).setText("折叠收纳凳二代");
        chooseType(edit, "家居生活");
        Host.click(edit, R.id.cytj_btn_submat);
        assertTrue(Host.waitFor(() -> Host.texts(edit).contains("您的创意《折叠收纳凳二代》已提交成功，是否继续提交创意？")));
        assertEquals("折叠收纳凳二代", Store.str(idea("1"), "ideaName"));
        // On submit the server stores the remaining picture again under a new name, replacing the
        // old path.
        assertEquals("img/idea1_1.png", Store.str(idea("1"), "pictures"));
    }

    @Test
    public void deleteOwnIdeaFromItsDetail() {
        CreativeManageActivity manage = openMyIdeas();
        Activity detail = openIdea(manage, "折叠收纳凳");
        Host.click(detail, R.id.master_bar_delete);
        assertTrue(Host.texts(detail).contains("确定要删除吗？"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm));
        assertTrue(Host.waitFor(() -> "删除成功".equals(Host.toast())));
        // After deletion the detail screen finishes and idea("1") finds nothing, because
        // Store.find gives null for a missing row.
        assertTrue(detail.isFinishing());
        assertNull(idea("1"));
    }

    @Test
    public void detailShowsTheIdeaAndItsAuthorThenPraisesFollowsUnfollowsAndShares() {
        Activity detail = openOthersIdea("手绘帆布包");
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("手绘帆布包", "每只包都由插画师手绘，独一无二。", "李小红")));
        View praise = detail.findViewById(R.id.cygl_cpxq_cp_parse);
        View heart = detail.findViewById(R.id.cygl_cpxq_cp_heart);
        assertEquals("0", num(praise));
        // The praise count starts at 0 and the heart count at 1 for idea "4" as seeded.
        assertEquals("1", num(heart));

        tap(praise);
        assertTrue(Host.waitFor(() -> "1".equals(num(praise))));
        // A successful praise raises the count to 1 and disables the button, and exactly one
        // praise row with targetId "4" is stored.
        assertFalse(praise.isEnabled());
        assertEquals(1, Host.server.getStore().findAll("praises", "targetId", "4").size());

        tap(heart);
        assertTrue(Host.waitFor(() -> "2".equals(num(heart))));
        tap(heart);
        assertTrue(Host.waitFor(() -> "1".equals(num(heart))));
        // The heart toggles: the first tap adds a collect row and shows 2, the second removes it
        // and shows 1, so the store is back to the one seeded row.
        assertEquals(1, Host.server.getStore().findAll("collects", "ideaId", "4").size());

        Host.click(detail, R.id.master_bar_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(detail.findViewById(R.id.cygl_cpxq_cp_collect));
        // The view with id cygl_cpxq_cp_collect starts CommentActivity, carrying the ideaId of the
        // idea shown.
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("4", comment.getStringExtra("ideaId"));

        tap(detail.findViewById(R.id.cygl_cpxq_img_head));
        // Tapping the author's head starts FriendManageDetailActivity with authorId "2", the
        // author of idea "4".
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(FriendManageDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("authorId"));

        Host.click(detail, R.id.cyzs_btn_cy_submat);
        assertTrue(Host.follow(detail) instanceof CreativeSubmitActivity);
        Host.click(detail, R.id.master_bar_back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailOfAnIdeaDeletedMeanwhileIgnoresCommentFollowAndShare() {
        CreativeShowActivity show = openShowcase();
        assertTrue(Host.waitFor(() -> Host.texts(show).contains("手绘帆布包")));
        // 列表载入后作者删除了这个创意
        Host.server.getStore().list("ideas").remove(idea("4"));
        clickIdea((ListView) show.mCyzsFragment.getView().findViewById(R.id.cyzsList), "手绘帆布包");
        Activity detail = Host.follow(show);
        assertTrue(Host.waitToast("该创意不存在"));

        tap(detail.findViewById(R.id.cygl_cpxq_cp_collect));
        tap(detail.findViewById(R.id.cygl_cpxq_cp_heart));
        Host.click(detail, R.id.master_bar_share);
        // With the idea missing, the comment and heart taps start no activity and the share click
        // opens no dialog, which is checked by the null next intent and the absence of any showing
        // dialog.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myAttendedQuestionnairesLoadTheNextPageAfterARefresh() {
        // Twelve answer rows for user "1" make two pages: 10 rows on the first and 2 more on the
        // second.
        for (int i = 1; i <= 12; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", "1");
            answer.addProperty("ideaId", String.valueOf(i));
            Host.server.getStore().list("answers").add(answer);
        }
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_wdzh);
        Activity account = Host.follow(menu);
        Host.click(account, R.id.zhgl_attend_manager);
        Activity attend = Host.follow(account);
        Host.click(attend, R.id.btn_cyu_wj);
        Activity mine = Host.follow(attend);
        XListView list = (XListView) mine.findViewById(R.id.list_wenj_show);
        assertTrue(Host.waitFor(() -> rows(list) == 10));

        tap(list.mFooterView);
        // After the first page of 10, the footer loads the remaining 2.
        assertTrue(Host.waitFor(() -> rows(list) == 12));
        Host.pullDown(list);
        // Pulling down reloads only the first page, dropping back to 10 rows, and the footer then
        // loads the second page again instead of stopping, so the paging restarts after a refresh.
        assertTrue(Host.waitFor(() -> rows(list) == 10));
        tap(list.mFooterView);
        assertTrue(Host.waitFor(() -> rows(list) == 12));
    }

    @Test
    public void praiseRefusedByTheServerShowsItsMessageAndKeepsTheCount() {
        Activity detail = openOthersIdea("手绘帆布包");
        View praise = detail.findViewById(R.id.cygl_cpxq_cp_parse);
        // 同一账号已在别处赞过
        Host.server.getStore().list("praises").add(praiseRow("1", "4"));

        tap(praise);
        assertTrue(Host.waitFor(() -> "您已经赞过这个创意了".equals(Host.toast())));
        assertEquals("0", num(praise));
        // The refused praise leaves the shown count at 0 and adds no second row, so the store
        // still holds one praise row for idea "4".
        assertEquals(1, Host.server.getStore().findAll("praises", "targetId", "4").size());
    }

    @Test
    public void manageShowsMyIdeasAndFollowedIdeasWithCounts() {
        CreativeManageActivity manage = openMyIdeas();
        // The counts in the tab texts come from the seeded store: 4 ideas owned by user "1" and 2
        // ideas that user follows.
        assertTrue(Host.texts(manage).containsAll(Arrays.asList("我的创意4", "我的关注2", "折叠收纳凳", "宠物喂食器")));

        Host.click(manage, R.id.cygl_btn_myfocus);
        assertTrue(Host.waitFor(() -> Host.texts(manage).containsAll(Arrays.asList("星空投影灯", "节气书签"))));
        assertFalse(Host.texts(manage).contains("折叠收纳凳"));

        Activity detail = openIdea(manage, "星空投影灯");
        // Ideas opened from the followed tab carry "theirs" in the creatOrFouce extra, and the
        // delete action then removes the follow rather than the idea.
        assertEquals("theirs", detail.getIntent().getStringExtra("creatOrFouce"));
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains("把星空投在天花板上，助眠又好看。")));

        // 删除关注的创意即取消关注
        Host.click(detail, R.id.master_bar_delete);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm));
        assertTrue(Host.waitFor(() -> "删除成功".equals(Host.toast())));
        assertTrue(detail.isFinishing());
        // Only the collect rows of user "1" for idea "3" must be gone; rows of other users for
        // that idea may stay.
        assertTrue(Host.server.getStore().findAll("collects", "ideaId", "3").stream()
                .noneMatch(c -> "1".equals(c.get("userId").getAsString())));
    }

    @Test
    public void pictureOpensFullScreenViewerAtThatPictureAndSwipes() {
        Activity detail = openOthersIdea("手绘帆布包");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_pic_viewer);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to page 1 without smooth scrolling puts it in place at once, and Host.settle
        // lets the layout follow before currentPage reads child positions.
        pager.setCurrentItem(1, false);
        Host.settle();
        tap(currentPage(pager));

        Activity eye = Host.follow(detail);
        assertTrue(eye instanceof ImageEyeActivity);
        ViewPager full = (ViewPager) eye.findViewById(R.id.imageeye_viewpager);
        ViewGroup dots = (ViewGroup) eye.findViewById(R.id.linLayout);
        assertTrue(Host.waitFor(() -> full.getAdapter() != null && full.getAdapter().getCount() == 3));
        // The full-screen viewer opens at the tapped picture, index 1, with one dot per picture,
        // so 3 dots for 3 pictures.
        assertEquals(1, full.getCurrentItem());
        assertEquals(3, dots.getChildCount());

        full.setCurrentItem(2);
        // The dot selection is checked after draw, since the pager reports the new page while
        // drawing, and draw always returns true so it only forces a frame inside the condition.
        assertTrue(Host.waitFor(() -> draw(eye) && dots.getChildAt(2).isSelected()));
        assertFalse(dots.getChildAt(1).isSelected());

        // 回到详情时重新载入（其间别人赞了一次），仍是三张图
        Host.click(eye, R.id.master_bar_back);
        // A praise by user "3" is added while the viewer is on top, so the detail screen can only
        // show 1 if it reloads when it comes back.
        Host.server.getStore().list("praises").add(praiseRow("3", "4"));
        comeBack(detail);
        assertTrue(Host.waitFor(() -> "1".equals(num(detail.findViewById(R.id.cygl_cpxq_cp_parse)))));
        assertEquals(3, pager.getAdapter().getCount());
        // 重新载入后回到第一张，选中的圆点也是第一个
        assertEquals(0, pager.getCurrentItem());
        ImageView dot = (ImageView) detail.findViewById(R.id.vp_point_0);
        assertEquals(R.drawable.pic_reviewer_point_selected, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoWallListsDevicePicturesAndReturnsTheChosenOnesWithinTheLimit() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        for (int i = 1; i <= 6; i++) {
            // Six files with times 1000 to 6000 ms make p6.jpg the newest.
            writeImage(new File(dir, "p" + i + ".jpg"), i * 1000L);
        }
        CreativeSubmitActivity submit = openSubmit();
        Host.click(submit, R.id.cytj_btn_img_none_add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_gray));
        PhotoWallActivity wall = Host.follow(submit);
        GridView photos = (GridView) wall.findViewById(R.id.photo_wall_grid);
        assertEquals(6, photos.getAdapter().getCount());

        for (int i = 0; i < 6; i++) {
            check(photos, i);
        }
        Host.click(wall, R.id.photo_wall_btn_ok);
        // All six boxes are ticked but the limit is 5, so OK shows the limit toast and the wall
        // stays open.
        assertEquals("最多还能选择5张图片", Host.toast());
        assertFalse(wall.isFinishing());

        // Ticking cell 5 a second time clears it, leaving 5 selected, within the limit.
        check(photos, 5);
        Host.click(wall, R.id.photo_wall_btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        ArrayList<String> paths = shadowOf(wall).getResultIntent().getStringArrayListExtra("paths");
        // The first returned path is p6.jpg, the newest file, even though DeviceMedia lists the
        // oldest first.
        assertEquals(new File(dir, "p6.jpg").getPath(), paths.get(0));
        assertEquals(5, paths.size());

        Host.handBack(submit, wall, 0);
        CytjGridAdapter images = (CytjGridAdapter) ((GridView) submit.findViewById(R.id.cytj_imgbar)).getAdapter();
        assertEquals(5, images.mCytjHelperList.size());
        // The adapter count matches the five picture entries, so after five pictures the grid
        // offers no further add cell.
        assertEquals(5, images.getCount());
    }

    // ---- 区域内的小工具 ----

    private static CreativeShowActivity openShowcase() {
        // Every navigation helper logs in with the same account, the one seen as userId "1" in the
        // store.
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_cyzs);
        return Host.follow(menu);
    }

    /** 主菜单 → 提交创意 */
    private static CreativeSubmitActivity openSubmit() {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_tjcy);
        return Host.follow(menu);
    }

    /** 添加图片对话框 → 相册：勾选前 count 张并带回 */
    private static void pickFromWall(Activity submit, int count) {
        // Expects the add-image dialog to be open already; the album button starts
        // PhotoWallActivity, whose first count cells are ticked and returned.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_gray));
        PhotoWallActivity wall = Host.follow(submit);
        for (int i = 0; i < count; i++) {
            check((GridView) wall.findViewById(R.id.photo_wall_grid), i);
        }
        Host.click(wall, R.id.photo_wall_btn_ok);
        Host.handBack(submit, wall, 0);
    }

    /** 点图片网格第 position 张的删除并确定 */
    private static void deleteImage(Activity submit, int position) {
        // Position counts grid children, so it must be a cell on screen, and the confirm tap
        // depends on the delete dialog being the latest one.
        tap(((GridView) submit.findViewById(R.id.cytj_imgbar)).getChildAt(position).findViewById(R.id.item_cytj_grid_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.h3_atm_dialog_confirm));
    }

    /** 主菜单 → 我的账户 → 创意管理 */
    private static CreativeManageActivity openMyIdeas() {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_wdzh);
        Activity account = Host.follow(menu);
        Host.click(account, R.id.zhgl_create_manager);
        CreativeManageActivity manage = Host.follow(account);
        // Waiting for the owned-idea count text makes sure the manage list has loaded before any
        // caller looks for an idea in it.
        assertTrue(Host.waitFor(() -> Host.texts(manage).contains("我的创意4")));
        return manage;
    }

    /** 展示中点开别人的创意 */
    private static Activity openOthersIdea(String name) {
        CreativeShowActivity show = openShowcase();
        XListView list = (XListView) show.mCyzsFragment.getView().findViewById(R.id.cyzsList);
        // The detail is only returned once its own loaded data shows the idea's name, so callers
        // can read its counters straight away.
        assertTrue(Host.waitFor(() -> Host.texts(show).contains(name)));
        clickIdea(list, name);
        Activity detail = Host.follow(show);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains(name)));
        return detail;
    }

    private static Activity openIdea(CreativeManageActivity manage, String name) {
        // Searches mycyList, whichever tab is showing, so switch tabs first to open a followed
        // idea.
        clickIdea((ListView) manage.findViewById(R.id.mycyList), name);
        Activity detail = Host.follow(manage);
        assertTrue(Host.waitFor(() -> Host.texts(detail).contains(name)));
        return detail;
    }

    /** 点网格中名为 name 的创意的图片 */
    private static void clickIdea(ListView list, String name) {
        tap(cell(list, name));
    }

    /** 网格中名为 name 的创意的图片 */
    private static ImageView cell(ListView list, String name) {
        // Only laid-out children are searched, so the idea must be in view, and a cell whose text
        // is not shown is skipped even if it still holds an old name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView left = (TextView) row.findViewById(R.id.item_cygl_cycp_left_text);
            TextView right = (TextView) row.findViewById(R.id.item_cygl_cycp_right_text);
            if (left != null && left.isShown() && name.contentEquals(left.getText())) {
                return (ImageView) row.findViewById(R.id.item_cygl_cycp_left);
            }
            if (right != null && right.isShown() && name.contentEquals(right.getText())) {
                return (ImageView) row.findViewById(R.id.item_cygl_cycp_right);
            }
        }
        // An idea that is not found fails the test with its name instead of returning null.
        throw new AssertionError("没有找到创意 " + name);
    }

    /** 网格的行数（不含列表头尾） */
    private static int rows(ListView list) {
        // The adapter of a ListView with headers or footers counts them as entries, so they are
        // subtracted: 7 entries with one header and one footer give 5 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 在列表中点文字为 text 的一项 */
    private static void pick(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are compared through String.valueOf, so a year or month stored as a number
            // still matches its text.
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                // The click is made without a view, with the position used as the id too, and
                // Host.settle lets the resulting work run before returning.
                list.performItemClick(null, i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("没有选项 " + text);
    }

    private static ListView popupList() {
        // The popup is taken from the application shadow's latest PopupWindow, so it must be the
        // one opened last and must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.list_spinner);
    }

    private static void chooseType(Activity submit, String type) {
        Host.click(submit, R.id.cytj_btn_typemore);
        pick(popupList(), type);
    }

    private static void fillForm(Activity submit, String title, String desc, String type) {
        ((EditText) submit.findViewById(R.id.cytj_cp_title)).setText(title);
        ((EditText) submit.findViewById(R.id.cytj_cp_desc)).setText(desc);
        // The type is chosen last, through the type popup, after both text fields are set.
        chooseType(submit, type);
    }

    /** 相机：把照片写到请求给的 EXTRA_OUTPUT，再把结果交回 */
    private static void takePhoto(Activity submit) throws Exception {
        Intent capture = shadowOf(submit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written to the path of the EXTRA_OUTPUT Uri and the result carries null
        // data, so the activity has to read the file it asked the camera to write.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(out.getPath()), System.currentTimeMillis());
        shadowOf(submit).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();
    }

    private static void writeImage(File file, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The red part is the time modulo 255, so files with different times differ in pixels:
        // 1000 ms gives 235, 3000 ms gives 195.
        bitmap.eraseColor(Color.rgb((int) (modified % 255), 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time is set after writing, since writing would otherwise overwrite it,
        // and DeviceMedia sorts by it.
        file.setLastModified(modified);
    }

    /** 点相册墙第 position 张图片的勾选框 */
    private static void check(GridView photos, int position) {
        // GridView children exist only for visible cells, so the adapter position is shifted by
        // the first visible one: with first visible 2, position 5 is child 3.
        View cell = photos.getChildAt(position - photos.getFirstVisiblePosition());
        tap(cell.findViewById(R.id.photo_wall_item_cb));
    }

    /** 用户从上层界面回到 activity：系统先暂停再恢复它 */
    private static void comeBack(Activity activity) {
        // Only pause and resume are called, the pair the activity goes through when it regains
        // focus after a screen on top of it closes.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        Host.settle();
    }

    /** 画一帧（设备每帧都画；ViewPager 在画时报告翻页位置） */
    private static boolean draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is the size of the decor view, so the window has to be laid out before a
        // frame is drawn.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** 点一个控件 */
    private static View currentPage(ViewPager pager) {
        // The page in view is the child whose left edge equals the pager's horizontal scroll
        // offset; if none matches, child 0 is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return pager.getChildAt(0);
    }

    private static String num(View interactive) {
        // Each counter widget holds its number in an h3_active_num TextView, read back as text.
        return ((TextView) interactive.findViewById(R.id.h3_active_num)).getText().toString();
    }

    private static JsonObject praiseRow(String userId, String ideaId) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("targetId", ideaId);
        // targetId and kind follow the shape that the praise lookups use, so findAll on targetId
        // counts these rows too.
        row.addProperty("kind", "idea");
        return row;
    }

    private static JsonObject idea(String id) {
        // Gives the live row from the store, so changing it changes what the server serves, and
        // null when no idea has that id.
        return Host.server.getStore().find("ideas", "ideaId", id);
    }

    /**
     * 设备的媒体库（MediaStore 图片表）：列出 SD 卡上的 jpg/png 图片，按修改时间从旧到新排序，只有 _data 一列。
     */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up, since every query reads the card afresh.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The projection, selection, arguments and sort order are ignored, so every query gets
            // all pictures in one column.
            List<File> images = new ArrayList<File>();
            collect(Environment.getExternalStorageDirectory(), images);
            // List.sort is stable, so files with the same modification time keep the order in
            // which collect found them.
            images.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (File f : images) {
                cursor.addRow(new Object[] {f.getPath()});
            }
            return cursor;
        }

        private static void collect(File dir, List<File> out) {
            File[] files = dir.listFiles();
            // listFiles gives null for a path that is not a readable directory, such as a missing
            // card root, and the scan then adds nothing.
            if (files == null) {
                return;
            }
            for (File f : files) {
                // Names are lower-cased before the extension check, so P1.JPG counts as well as
                // p1.jpg.
                String name = f.getName().toLowerCase();
                if (f.isDirectory()) {
                    collect(f, out);
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(f);
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries; the type, insert, delete and update calls change
            // nothing and report null or zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
