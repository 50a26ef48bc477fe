/*
 * Runs the account and settings screens end to end under Robolectric, against the server that Host
 * starts for each test. Tests click through activities with Host.click and Host.follow. They check
 * the UI through texts, toasts and started intents, and the persisted state through the server's
 * store or the local database. Helpers at the end open common screens, type into fields, press
 * dialog buttons, and read codes, passwords and saved logins.
 */
package com.atm.idea;

import static com.atm.idea.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.activity.AboutUsActivty;
import com.atm.idea.activity.AccountManageActivity;
import com.atm.idea.activity.BillActivity;
import com.atm.idea.activity.ChangeAccountActivity;
import com.atm.idea.activity.ContactActivity;
import com.atm.idea.activity.CreativeManageActivity;
import com.atm.idea.activity.CreativeShowActivity;
import com.atm.idea.activity.CreativeSubmitActivity;
import com.atm.idea.activity.CreativeWorkActivity;
import com.atm.idea.activity.FriendManageActivity;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.MyAttendActivity;
import com.atm.idea.activity.NewsActivity;
import com.atm.idea.activity.OrderManagerActivity;
import com.atm.idea.activity.PersonEditActivity;
import com.atm.idea.activity.PersonMessageActivity;
import com.atm.idea.activity.SafeSChangPhoneNews;
import com.atm.idea.activity.SafeSChangePhoneActivity;
import com.atm.idea.activity.SafeSPasswordActivity;
import com.atm.idea.activity.SafeSettingActivity;
import com.atm.idea.activity.ShopActivity;
import com.atm.idea.activity.ShopMenuActivity;
import com.atm.idea.activity.login.ForgotInputAccountActivty;
import com.atm.idea.activity.login.ForgotPwdNewActivty;
import com.atm.idea.activity.login.ForgotPwdVerfiyActivty;
import com.atm.idea.activity.login.NoviceGuideActivty;
import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.activity.login.WelcomeActivty;
import com.atm.idea.bean.Login;
import com.atm.idea.stub.server.PlaceholderImage;
import com.atm.idea.stub.server.Store;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 账户与设置：找回密码、新手引导、主菜单、账户管理、切换账户、个人资料、修改密码、换绑手机、联系客服、关于我们。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // The static login outlives activities, so it is cleared to keep one test's session out of
        // the next.
        ATMApplication.login = null;
    }

    @After
    public void tearDown() {
        // Stopped after every test so that the next setUp starts its own server.
        Host.stopServer();
    }

    // 1. 找回密码（手机）：验证码 → 新密码两次 → 已登录；新密码能登录，旧密码被拒
    @Test
    public void forgotPasswordByPhoneLogsInAndOnlyTheNewPasswordWorks() {
        Activity login = Host.start(StartupActivty.class);
        Host.click(login, R.id.login_txt_forgot_pwd);
        Activity choose = Host.follow(login);
        Host.click(choose, R.id.forgot_btn_phone);
        Activity input = Host.follow(choose);
        assertTrue(input instanceof ForgotInputAccountActivty);
        type(input, R.id.input_account_edit_account, "张小明");
        type(input, R.id.input_account_edit_content, "13800138001");
        Host.click(input, R.id.input_account_btn_save);
        Activity verify = Host.follow(input);
        assertEquals("验证码发送成功", Host.toast());

        // The code is read from the server's store, which holds the code just sent to this phone.
        type(verify, R.id.verify_input_code, code("13800138001"));
        Host.click(verify, R.id.verify_btn_confirm);
        Activity newPwd = Host.follow(verify);
        assertTrue(newPwd instanceof ForgotPwdNewActivty);

        // 两次新密码不一致：提示，不提交
        type(newPwd, R.id.forgot_new_pwd, "777888");
        type(newPwd, R.id.forgot_confirm_pwd, "777889");
        Host.click(newPwd, R.id.forgot_btn_save);
        assertTrue(Host.texts(newPwd).contains(newPwd.getString(R.string.verify_pwd_less)));
        // The stored password is still the original, which shows the mismatch was refused before
        // any reset request went out.
        assertEquals("123456", password("1"));
        // Dismisses the mismatch dialog so it is not the latest dialog when later steps look for
        // one.
        clickInDialog(R.id.h3_atm_dialog_confirm);

        type(newPwd, R.id.forgot_confirm_pwd, "777888");
        Host.click(newPwd, R.id.forgot_btn_save);
        // Checked before follow: the screen has to wait for the reset reply before it finishes.
        assertFalse(newPwd.isFinishing()); // 等重置的结果，不先关掉
        assertTrue(Host.follow(newPwd) instanceof ShopActivity);
        assertTrue(newPwd.isFinishing());
        // The login object is set asynchronously, so it is polled.
        assertTrue(Host.waitFor(() -> ATMApplication.login != null));
        assertEquals("1", ATMApplication.login.getUserId());
        assertEquals("777888", password("1"));

        // 重新登录（登录页带 flag，不自动登录）：旧密码被拒，新密码能登录
        Activity relogin = Host.start(StartupActivty.class, new Intent().putExtra("flag", true));
        // Besides skipping the automatic login, the login screen pre-fills the account last used.
        assertEquals("13800138001", text(relogin, R.id.login_account));
        type(relogin, R.id.login_pwd, "123456");
        Host.click(relogin, R.id.login_btn_login);
        // The rejection comes back from the server, so the dialog text is polled for.
        assertTrue(Host.waitFor(() -> Host.texts(relogin).contains("账号或密码错误")));
        clickInDialog(R.id.h3_atm_dialog_confirm);
        assertTrue(logInOn(relogin, "13800138001", "777888") instanceof MenuActivity);
    }

    // 1. 找回密码（邮箱）：错的验证码被拒；"重新发送" 换了验证码，旧的不再有效
    @Test
    public void forgotPasswordByEmailRefusesWrongCodeAndSendAgainReplacesIt() {
        Activity login = Host.start(StartupActivty.class);
        Host.click(login, R.id.login_txt_forgot_pwd);
        Activity choose = Host.follow(login);
        Host.click(choose, R.id.forgot_btn_email);
        Activity input = Host.follow(choose);
        type(input, R.id.input_account_edit_account, "李小红");
        type(input, R.id.input_account_edit_content, "xiaohong@example.com");
        Host.click(input, R.id.input_account_btn_save);
        Activity verify = Host.follow(input);
        assertTrue(verify instanceof ForgotPwdVerfiyActivty);
        String first = code("xiaohong@example.com");

        // Picks a six-digit code that is certain to differ from the one stored.
        type(verify, R.id.verify_input_code, "000000".equals(first) ? "111111" : "000000");
        Host.click(verify, R.id.verify_btn_confirm);
        assertEquals("请正确输入验证码", Host.toast());

        // 60 秒倒计时读的是屏幕上的秒数：置为 1 秒，等它走完
        View send = verify.findViewById(R.id.verify_btn_send);
        // The send button stays disabled while the countdown shown in this text view runs.
        TextView timer = (TextView) verify.findViewById(R.id.verify_input_timer);
        assertFalse(send.isEnabled());
        assertTrue(Host.waitFor(() -> {
            // The text is set again on every poll until the button re-enables, so a tick that
            // overwrites it still runs down to the end.
            if (!send.isEnabled()) timer.setText("01");
            return send.isEnabled();
        }));
        Host.click(verify, R.id.verify_btn_send);
        // Waits until a different code has replaced first in the store.
        assertTrue(Host.waitFor(() -> code("xiaohong@example.com") != null && !first.equals(code("xiaohong@example.com"))));

        // The replaced code must now be refused.
        type(verify, R.id.verify_input_code, first);
        Host.click(verify, R.id.verify_btn_confirm);
        assertEquals("请正确输入验证码", Host.toast());
        type(verify, R.id.verify_input_code, code("xiaohong@example.com"));
        Host.click(verify, R.id.verify_btn_confirm);
        assertTrue(Host.follow(verify) instanceof ForgotPwdNewActivty);
    }

    // 2. 新手引导：注册后 "进入首页" → 四页引导 → 退出到主菜单
    @Test
    public void noviceGuideShowsFourPagesAndQuitOpensMenu() {
        Activity login = Host.start(StartupActivty.class);
        Host.click(login, R.id.login_btn_register);
        Activity register = Host.follow(login);
        type(register, R.id.register_edit_account, "13700137007");
        type(register, R.id.register_edit_nickname, "新用户");
        type(register, R.id.register_edit_pwd, "qwerty");
        type(register, R.id.register_edit_pwd_confirm, "qwerty");
        Host.click(register, R.id.btn_register);
        assertTrue(Host.waitFor(() -> Host.texts(register).contains("进入首页")));
        // The cancel-side button of the registration success dialog is the one that leads to the
        // guide.
        clickInDialog(R.id.h3_atm_dialog_cancel);
        Activity guide = Host.follow(register);
        assertTrue(guide instanceof NoviceGuideActivty);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.novice_vp);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last page, then settles so the page-change handling updates the indicator
        // dots before the checks.
        pager.setCurrentItem(3);
        Host.settle();
        assertEquals(3, pager.getCurrentItem());
        ImageView last = (ImageView) guide.findViewById(R.id.novice_point_4);
        // The fourth indicator must show the red dot drawable once its page is current.
        assertEquals(R.drawable.point_red, shadowOf(last.getDrawable()).getCreatedFromResId());

        Host.click(guide, R.id.novice_btn_quit);
        assertTrue(Host.follow(guide) instanceof MenuActivity);
    }

    // 3. 主菜单：六个按钮打开各自的界面；第一次启动导入 area.txt 的省市区
    @Test
    public void menuButtonsOpenTheirScreensAndAreaTableIsImported() {
        Activity menu = Host.logIn("13800138001", "123456");
        // The area import finishes after login, so the row count is polled until it reaches 24; it
        // reads -1 while the table does not exist yet.
        assertTrue(Host.waitFor(() -> areaRows(menu) == 24));

        assertOpens(menu, R.id.menu_btn_wdzh, AccountManageActivity.class);
        assertOpens(menu, R.id.menu_btn_cysc, ShopMenuActivity.class);
        assertOpens(menu, R.id.menu_btn_cyzs, CreativeShowActivity.class);
        assertOpens(menu, R.id.menu_btn_cyjg, CreativeWorkActivity.class);
        assertOpens(menu, R.id.menu_btn_gywm, AboutUsActivty.class);
        Intent submit = assertOpens(menu, R.id.menu_btn_tjcy, CreativeSubmitActivity.class);
        // The submit screen is expected to receive titleText 1.
        assertEquals(1, submit.getIntExtra("titleText", 0));
    }

    // 4. 账户管理：打开各界面；清除缓存；退出（确认后登录标记失效，下次启动是登录页）
    @Test
    public void accountHubOpensScreensClearsCacheAndLogsOut() {
        Activity menu = Host.logIn("13800138001", "123456");
        File cache = new File(menu.getCacheDir(), "xBitmapCache");
        // Waits for the bitmap cache folder to contain files, so the clear step later has
        // something to remove.
        assertTrue(Host.waitFor(() -> cache.list() != null && cache.list().length > 0));
        Activity hub = openHub(menu);

        assertOpens(hub, R.id.zhgl_bill_all, BillActivity.class);
        // Each screen gets its own extras: "my" for the creative list, the user id for friends,
        // and "t" for news.
        assertEquals("my", assertOpens(hub, R.id.zhgl_create_manager, CreativeManageActivity.class)
                .getStringExtra("whose"));
        assertEquals("1", assertOpens(hub, R.id.zhgl_friend_manager, FriendManageActivity.class)
                .getStringExtra("userId"));
        assertOpens(hub, R.id.zhgl_order_managerger, OrderManagerActivity.class);
        assertEquals("t", assertOpens(hub, R.id.zhgl_news_manager, NewsActivity.class).getStringExtra("type"));
        assertOpens(hub, R.id.zhgl_attend_manager, MyAttendActivity.class);
        assertOpens(hub, R.id.zhgl_but_messageper, PersonMessageActivity.class);
        assertOpens(hub, R.id.zhgl_but_safeper, SafeSettingActivity.class);
        assertOpens(hub, R.id.zhgl_but_changeper, ChangeAccountActivity.class);

        Host.click(hub, R.id.zhgl_but_clearn);
        // Clearing runs synchronously inside the click, so the folder is already empty afterwards.
        assertEquals(0, cache.list().length);

        Host.click(hub, R.id.zhgl_but_exitper);
        assertTrue(Host.texts(hub).contains("你确定要退出吗?"));
        clickInDialog(R.id.h3_atm_dialog_confirm);
        assertTrue(Host.follow(hub) instanceof StartupActivty);
        // Logging out keeps the saved login row but sets its active flag to 0.
        assertEquals(0, savedLogin(hub, "1").getActiveFlag());
        // Because of that flag, a fresh start lands on the login page and not the menu.
        assertTrue(Host.follow(Host.start(WelcomeActivty.class)) instanceof StartupActivty);
    }

    // 5. 切换账户：列出保存过的账号，选一个 → 登录页填好该账号
    @Test
    public void switchAccountListsSavedLoginsAndFillsLoginScreen() {
        // Logs in with two accounts in turn, so both are saved locally before the switch screen
        // opens.
        Activity login = logOut(Host.logIn("13800138001", "123456"));
        Activity hub = openHub(logInOn(login, "xiaohong@example.com", "abcdef"));
        Host.click(hub, R.id.zhgl_but_changeper);
        Activity switcher = Host.follow(hub);
        List<String> texts = Host.texts(switcher);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张小明", "李小红")));

        GridView grid = (GridView) switcher.findViewById(R.id.account_gridview);
        // Works out the first account's grid position from the order of the two names in the
        // screen texts, which follow the grid's child order.
        int position = texts.indexOf("张小明") < texts.indexOf("李小红") ? 0 : 1;
        // Simulates the item click directly on the grid child at that position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Activity again = Host.follow(switcher);
        assertTrue(again instanceof StartupActivty);
        assertEquals("13800138001", text(again, R.id.login_account));
        // Choosing a saved account fills in its stored password as well as the account name.
        assertEquals("123456", text(again, R.id.login_pwd));
        Host.click(again, R.id.login_btn_login);
        assertTrue(Host.follow(again) instanceof MenuActivity);
        assertEquals("1", ATMApplication.login.getUserId());
    }

    // 6. 个人资料：显示 getAccountDetails 的各项
    @Test
    public void profileShowsAccountDetails() {
        Activity profile = openProfile(Host.logIn("13800138001", "123456"));
        assertTrue(Host.waitFor(() -> Host.texts(profile).contains("爱创意，爱生活")));
        assertTrue(Host.texts(profile).containsAll(Arrays.asList("张小明", "lv3", "xiaoming_wx", "10001",
                "13800138001", "男", "1990-05-01", "广东省")));
    }

    // 7. 编辑资料：必填项为空被拒；性别、省份、生日、QQ、微信、微博、签名、头像 → 服务器存下，资料页显示
    @Test
    public void editProfileStoresItAndProfileShowsIt() {
        Activity menu = Host.logIn("13900139003", "654321");
        Activity hub = openHub(menu);
        Host.click(hub, R.id.zhgl_but_messageper);
        Activity profile = Host.follow(hub);
        assertTrue(Host.waitFor(() -> Host.texts(profile).contains("dali@example.com")));
        Host.click(profile, R.id.btn_pm_edit);
        Activity edit = Host.follow(profile);
        assertTrue(edit instanceof PersonEditActivity);

        // QQ、微信、微博 还是空的
        Host.click(edit, R.id.btn_grgl_save);
        assertEquals("全部必填！", Host.toast());
        // The server still holds an empty qq after the refused save.
        assertEquals("", user("3").get("qq").getAsString());

        Host.click(edit, R.id.btn_woman);
        Host.click(edit, R.id.et_pm_sheng);
        ListView provinces = (ListView) edit.findViewById(R.id.area_qu_list);
        // Picks list position 1, which the test expects to be the second province in the imported
        // area data.
        provinces.performItemClick(null, 1, 1);
        Host.click(edit, R.id.et_pm_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 2, 14) is stored as 1995-03-14.
        date.updateDate(1995, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        type(edit, R.id.et_pm_qq, "123456");
        type(edit, R.id.et_pm_micro, "dali_wx");
        type(edit, R.id.et_pm_weib, "dali_wb");
        type(edit, R.id.et_pm_speak, "做设计也做手工");
        pickHeadPhoto(edit);

        Host.click(edit, R.id.btn_grgl_save);
        assertTrue(Host.waitFor(edit::isFinishing));
        JsonObject stored = user("3");
        assertEquals("女", stored.get("sex").getAsString());
        assertEquals("上海", stored.get("province").getAsString());
        assertEquals("1995-03-14", stored.get("birth").getAsString());
        // The new head is stored under a path derived from the user id, and exactly one upload is
        // recorded.
        assertEquals("img/head3_1.png", stored.get("headImage").getAsString());
        assertEquals(1, Host.server.getStore().list("uploads").size());

        Host.click(hub, R.id.zhgl_but_messageper);
        Activity again = Host.follow(hub);
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("做设计也做手工")));
        assertTrue(Host.texts(again).containsAll(Arrays.asList("女", "上海", "1995-03-14", "123456", "dali_wx",
                "dali_wb")));

        // 再改一次、不换头像：头像不变，不再上传
        String head = ATMApplication.login.getHeadImage();
        // The in-memory login holds the head as a longer url ending in the stored path.
        assertTrue(head.endsWith("img/head3_1.png"));
        Host.click(again, R.id.btn_pm_edit);
        Activity edit2 = Host.follow(again);
        type(edit2, R.id.et_pm_speak, "只做设计");
        Host.click(edit2, R.id.btn_grgl_save);
        assertTrue(Host.waitFor(edit2::isFinishing));
        assertEquals("只做设计", user("3").get("sign").getAsString());
        // A second save without a new photo keeps the same head path and sends no further upload.
        assertEquals("img/head3_1.png", user("3").get("headImage").getAsString());
        assertEquals(1, Host.server.getStore().list("uploads").size());
        assertEquals(head, ATMApplication.login.getHeadImage());
    }

    // 7. 选头像时编辑页被系统重建：相册的结果交给新的编辑页，照常进入裁剪
    @Test
    public void headPhotoPickSurvivesRecreatedEditScreen() {
        Activity profile = openProfile(Host.logIn("13900139003", "654321"));
        Host.click(profile, R.id.btn_pm_edit);
        // The edit screen gets its own controller, built from the intent the profile screen
        // started, so that the test can recreate it.
        ActivityController<PersonEditActivity> controller =
                Robolectric.buildActivity(PersonEditActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        Host.click(controller.get(), R.id.btn_person_edit);
        // Picks the gallery option in the photo-source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cytj_gray).performClick();
        // Recreates the activity while the gallery is open, as the system does when it rebuilds a
        // screen.
        PersonEditActivity edit = controller.recreate().get();
        // The gallery result goes straight to the new instance, which must still go on to start
        // the crop.
        shadowOf(edit).callOnActivityResult(0, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
    }

    // 8. 修改密码：两次新密码不一致被拒；改后登录页填好新密码，新密码能登录
    @Test
    public void changePasswordThenNewPasswordLogsIn() {
        Activity safe = openSafety(Host.logIn("xiaohong@example.com", "abcdef"));
        Host.click(safe, R.id.btn_change_pass);
        Activity change = Host.follow(safe);
        assertTrue(change instanceof SafeSPasswordActivity);
        type(change, R.id.et_safe_old_pass, "abcdef");
        type(change, R.id.et_safe_new_pass, "ghijkl");
        type(change, R.id.et_safe_again_pass, "ghijkm");
        Host.click(change, R.id.btn_safe_pass_yes);
        assertEquals("两次输入的新密码不一致!", Host.toast());
        // The stored password is unchanged after the mismatch.
        assertEquals("abcdef", password("2"));

        type(change, R.id.et_safe_again_pass, "ghijkl");
        Host.click(change, R.id.btn_safe_pass_yes);
        Activity login = Host.follow(change);
        assertEquals("修改密码成功", Host.toast());
        assertEquals("ghijkl", password("2"));
        assertEquals("xiaohong@example.com", text(login, R.id.login_account));
        assertEquals("ghijkl", text(login, R.id.login_pwd));
        Host.click(login, R.id.login_btn_login);
        assertTrue(Host.follow(login) instanceof MenuActivity);
    }

    // 8. 修改密码时登录信息里没有手机和邮箱：先查账号，保存的登录信息里是新密码
    @Test
    public void changePasswordKeepsNewPasswordWhenAccountIsLookedUp() {
        Activity safe = openSafety(Host.logIn("13800138001", "123456"));
        // With no phone in the in-memory login, the password change has to look the account up
        // first.
        ATMApplication.login.setPhone(null);
        Host.click(safe, R.id.btn_change_pass);
        Activity change = Host.follow(safe);
        type(change, R.id.et_safe_old_pass, "123456");
        type(change, R.id.et_safe_new_pass, "111222");
        type(change, R.id.et_safe_again_pass, "111222");
        Host.click(change, R.id.btn_safe_pass_yes);
        Activity login = Host.follow(change);
        assertEquals("13800138001", text(login, R.id.login_account));
        assertEquals("111222", text(login, R.id.login_pwd));
        // The locally saved login row also holds the new password.
        assertEquals("111222", savedLogin(login, "1").getPassword());
    }

    // 9. 换绑手机：验证码发到原手机；错的验证码 → 重新获取；确认后新手机号能登录
    @Test
    public void changeBoundPhoneWithCheckCodeThenNewPhoneLogsIn() {
        Activity safe = openSafety(Host.logIn("13800138001", "123456"));
        Host.click(safe, R.id.btn_change_phone);
        Activity news = Host.follow(safe);
        Host.click(news, R.id.btn_safes_phone_send);
        Activity change = Host.follow(news);
        assertTrue(change instanceof SafeSChangePhoneActivity);
        assertEquals("验证码发送成功", Host.toast());
        String first = code("13800138001");

        // Uses a code that is certain to be wrong while the new phone number is entered correctly.
        type(change, R.id.et_safe_gain_num, "000000".equals(first) ? "111111" : "000000");
        type(change, R.id.et_safe_new, "13600136006");
        type(change, R.id.et_safe_again, "13600136006");
        Host.click(change, R.id.btn_safe_phone_yes);
        assertTrue(Host.texts(change).contains("你输入的验证码错误,请在接收新的验证码后重新填写"));
        clickInDialog(R.id.h3_atm_dialog_confirm);
        // After a wrong code, a fresh code is sent and the bound phone on the server stays the
        // same.
        assertTrue(Host.waitFor(() -> code("13800138001") != null && !first.equals(code("13800138001"))));
        assertEquals("13800138001", user("1").get("phone").getAsString());

        type(change, R.id.et_safe_gain_num, code("13800138001"));
        Host.click(change, R.id.btn_safe_phone_yes);
        assertTrue(Host.texts(change).contains("确定要修改验证手机号码?"));
        clickInDialog(R.id.h3_atm_dialog_confirm);
        Activity login = Host.follow(change);
        assertEquals("13600136006", user("1").get("phone").getAsString());
        assertEquals("13600136006", text(login, R.id.login_account));
        Host.click(login, R.id.login_btn_login);
        assertTrue(Host.follow(login) instanceof MenuActivity);
        assertEquals("1", ATMApplication.login.getUserId());
    }

    // 10. 联系客服：发邮件、打电话
    @Test
    public void contactSupportStartsMailAndCall() {
        Activity safe = openSafety(Host.logIn("13800138001", "123456"));
        Host.click(safe, R.id.btn_change_phone);
        Activity news = Host.follow(safe);
        assertTrue(news instanceof SafeSChangPhoneNews);
        Host.click(news, R.id.btn_safes_phone_call);
        Activity contact = Host.follow(news);
        assertTrue(contact instanceof ContactActivity);

        Host.click(contact, R.id.btn_ddgl_song);
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"question@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Host.click(contact, R.id.btn_ddgl_contact_tel);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the support number through ACTION_CALL.
        assertEquals(Uri.parse("tel:000-0000000"), call.getData());
    }

    // 11. 关于我们：列表与版本；检查更新 → 有新版本时弹升级框，已是最新时提示
    @Test
    public void aboutUsShowsVersionAndChecksForUpgrade() {
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_gywm);
        Activity about = Host.follow(menu);
        assertTrue(about instanceof AboutUsActivty);
        assertTrue(Host.texts(about).containsAll(Arrays.asList("当前版本：1.0", "全部", "家居生活")));

        Host.click(about, R.id.about_btn_update);
        assertTrue(Host.waitFor(() -> Host.texts(about).contains("新增创意进展提醒，修复若干问题")));
        // The upgrade dialog shows both the current and the new version names.
        assertTrue(Host.texts(about).containsAll(Arrays.asList("1.0", "1.1")));
        ShadowDialog.getLatestDialog().dismiss();

        // 服务器上没有比 1 更新的版本了
        Host.server.getStore().list("versions").remove(1);
        // With that entry removed, the next check gets the no-update reply.
        Host.click(about, R.id.about_btn_update);
        String latest = about.getString(R.string.upg_noneedupdate);
        // That toast uses a custom view, so its text is searched for in the view tree.
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView() != null
                && texts(ShadowToast.getLatestToast().getView()).contains(latest)));
    }

    // 12. 检查更新 → 立即升级：下载到应答给的大小即结束（连接里还有数据也一样），弹出安装框
    @Test
    public void upgradeDownloadEndsAtTheGivenSizeAndOffersToInstall() throws Exception {
        // 新版本的下载地址指向替身给出的一个文件，应答的大小比它少 10 字节；手机存储空间足够
        JsonObject newest = Host.server.getStore().list("versions").get(1).getAsJsonObject();
        // Points the newest version's download at a file the test server can serve. Its stored
        // size is set ten bytes below the file's real length.
        newest.addProperty("downloadUrl", "img/idea_1.1.png");
        newest.addProperty("size", String.valueOf(PlaceholderImage.png("idea_1.1").length - 10));
        // Reports ample space for the data directory so that storage is not what stops the
        // download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Activity menu = Host.logIn("13800138001", "123456");
        Host.click(menu, R.id.menu_btn_gywm);
        Activity about = Host.follow(menu);

        Host.click(about, R.id.about_btn_update);
        assertTrue(Host.waitFor(() -> Host.texts(about).contains("新增创意进展提醒，修复若干问题")));
        // In this dialog, the button with the negative id is the one that starts the upgrade.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.upg_btn_negative));
        // Waits for the ready-to-install text, which appears only after the download has ended.
        assertTrue(Host.waitFor(() -> Host.texts(about).contains(about.getString(R.string.upg_readyinstall))));
    }

    // ---- 本类用到的小工具 ----

    private static Activity openHub(Activity menu) {
        Host.click(menu, R.id.menu_btn_wdzh);
        // Opens account management from the main menu.
        return Host.follow(menu);
    }

    private static Activity openProfile(Activity menu) {
        Activity hub = openHub(menu);
        Host.click(hub, R.id.zhgl_but_messageper);
        return Host.follow(hub);
    }

    private static Activity openSafety(Activity menu) {
        Activity hub = openHub(menu);
        Host.click(hub, R.id.zhgl_but_safeper);
        return Host.follow(hub);
    }

    /** 点一下，断言它打开了 target，返回那个 Intent */
    private static Intent assertOpens(Activity from, int id, Class<?> target) {
        // Takes the next started intent from the shadow, so each call uses it up. A missing intent
        // fails with the target's simple name.
        Host.click(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(target.getSimpleName(), next);
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /** 头像：相册选图 → 裁剪 300×300 */
    private static void pickHeadPhoto(Activity edit) {
        // Walks the whole photo flow: the gallery result returns a content uri, and the crop
        // result returns a 300×300 bitmap in the "data" extra.
        Host.click(edit, R.id.btn_person_edit);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btn_cytj_gray).performClick();
        ShadowActivity shadow = shadowOf(edit);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        Host.settle();
    }

    /** 在这个登录页上登录，返回主菜单 */
    private static Activity logInOn(Activity login, String account, String pwd) {
        type(login, R.id.login_account, account);
        // Uses the given login screen directly instead of starting a new one.
        type(login, R.id.login_pwd, pwd);
        Host.click(login, R.id.login_btn_login);
        return Host.follow(login);
    }

    /** 账户管理 → 退出 → 确认，返回登录页 */
    private static Activity logOut(Activity menu) {
        Activity hub = openHub(menu);
        // Reuses the exit flow, including the confirmation dialog, and returns the login screen
        // that follows.
        Host.click(hub, R.id.zhgl_but_exitper);
        clickInDialog(R.id.h3_atm_dialog_confirm);
        return Host.follow(hub);
    }

    /**
     * Always acts on the most recent dialog, then settles so the click's effects run before the
     * next assertion.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Collects the text of the view and all its descendants, depth first in child order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static JsonObject user(String userId) {
        // Looks up the server's users row by userId.
        return Host.server.getStore().find("users", "userId", userId);
    }

    private static String password(String userId) {
        return Store.str(user(userId), "password");
    }

    /** 服务器最近发给该账号的验证码 */
    private static String code(String account) {
        // Reads while holding the store's lock. Returns null when no code has been stored for the
        // account yet.
        Store store = Host.server.getStore();
        synchronized (store) {
            JsonObject row = store.find("checkCodes", "account", account);
            return row == null ? null : Store.str(row, "code");
        }
    }

    /** 本机数据库里保存的某个登录 */
    private static Login savedLogin(Activity activity, String userId) {
        // Opens and closes its own database handle, and turns any lookup error into an
        // AssertionError so the test fails.
        DbUtils db = DbUtils.create(activity);
        try {
            return db.findFirst(Selector.from(Login.class).where("userId", "=", userId));
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            db.close();
        }
    }

    /** 本机数据库里省市区表的行数（表还没建时为 -1） */
    private static int areaRows(Activity activity) {
        DbUtils db = DbUtils.create(activity);
        // If the table is missing the query throws, and the catch below turns that into -1.
        try (Cursor c = db.getDatabase().rawQuery("SELECT COUNT(*) FROM com_atm_idea_bean_SelectAreaInfo", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            db.close();
        }
    }
}
