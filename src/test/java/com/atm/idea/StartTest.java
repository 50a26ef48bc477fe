/*
 * Exercises the start, login and registration screens under Robolectric, each test running between
 * Host.startServer and Host.stopServer so the server's stored data can be checked through
 * Host.server. Screens are opened with Host.start and clicked with Host.click, and Host.follow
 * gives the activity a screen opens next. Results that arrive later are polled with Host.waitFor
 * instead of being asserted at once. The static ATMApplication.login holds the logged-in user, and
 * some tests read or clear it directly.
 */
package com.atm.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.atm.idea.activity.MenuActivity;
import com.atm.idea.activity.login.RegisterActivty;
import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.activity.login.WelcomeActivty;
import com.atm.idea.widgt.HeadView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动、登录、注册。
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void startShowsLoginThenMenuOnceLoggedIn() {
        // Before any login the welcome screen leads to StartupActivty; after Host.logIn the same
        // start leads to MenuActivity, so the login carries over to the next launch.
        Activity first = Host.follow(Host.start(WelcomeActivty.class));
        assertTrue(first instanceof StartupActivty);

        Host.logIn("13800138001", "123456");
        Activity again = Host.follow(Host.start(WelcomeActivty.class));
        assertTrue(again instanceof MenuActivity);
    }

    @Test
    public void logInByEmailOpensMenuWithAvatarAndLevel() {
        Activity menu = Host.logIn("xiaohong@example.com", "abcdef");
        assertTrue(menu instanceof MenuActivity);
        // The email account is user id 2 in the server's data, and ATMApplication.login holds that
        // user after logging in.
        assertEquals("2", ATMApplication.login.getUserId());
        HeadView head = (HeadView) menu.findViewById(R.id.menu_head);
        // The level label is filled only after the menu opens, so it is polled rather than read
        // once.
        assertTrue(Host.waitFor(() -> "lv2".equals(head.getLevel())));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsToast() {
        Activity login = Host.start(StartupActivty.class);
        // Empty fields are reported by toast in a fixed order: an empty account first, then, once
        // the account is filled, an empty password.
        Host.click(login, R.id.login_btn_login);
        assertEquals(login.getString(R.string.login_accout_null), Host.toast());

        ((EditText) login.findViewById(R.id.login_account)).setText("13800138001");
        Host.click(login, R.id.login_btn_login);
        assertEquals(login.getString(R.string.login_pass_null), Host.toast());

        ((EditText) login.findViewById(R.id.login_pwd)).setText("000000");
        Host.click(login, R.id.login_btn_login);
        // The wrong-password message appears later among the screen's texts, so it is polled.
        assertTrue(Host.waitFor(() -> Host.texts(login).contains("账号或密码错误")));
    }

    // 进程重启后没有登录信息，登录页仍带 flag 打开：显示空的登录页
    @Test
    public void loginScreenWithFlagAndNoLoginOpensEmpty() {
        ATMApplication.login = null;
        Activity login = Host.start(StartupActivty.class, new Intent().putExtra("flag", true));
        assertEquals("", Host.text(login, R.id.login_account));
        assertEquals("", Host.text(login, R.id.login_pwd));
    }

    @Test
    public void registerStoresUserAndRefusesTheSameAccountAgain() {
        Activity login = Host.start(StartupActivty.class);
        Host.click(login, R.id.login_btn_register);
        Activity register = Host.follow(login);
        fill(register, "13700137007", "新用户", "qwerty");
        Host.click(register, R.id.btn_register);
        // A successful registration moves on to the 完善资料 step, stores the phone under users and
        // leaves a login whose active flag is 1.
        assertTrue(Host.waitFor(() -> Host.texts(register).contains("完善资料")));
        assertNotNull(Host.server.getStore().find("users", "phone", "13700137007"));
        assertEquals(1, ATMApplication.login.getActiveFlag());
        assertTrue(Host.logIn("13700137007", "qwerty") instanceof MenuActivity);

        // Registering the same phone again with another nickname must show the already-registered
        // message and leave exactly one stored user with that phone.
        Activity again = Host.start(RegisterActivty.class);
        fill(again, "13700137007", "又一个", "qwerty");
        Host.click(again, R.id.btn_register);
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("你填写的用户已在创意提现网注册,你可以直接登录App或注册新用户")));
        assertEquals(1, Host.server.getStore().findAll("users", "phone", "13700137007").size());
    }

    /**
     * Both password fields get the same value, so only the account and nickname vary between
     * calls.
     */
    private static void fill(Activity register, String account, String nickname, String password) {
        ((EditText) register.findViewById(R.id.register_edit_account)).setText(account);
        ((EditText) register.findViewById(R.id.register_edit_nickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.register_edit_pwd)).setText(password);
        ((EditText) register.findViewById(R.id.register_edit_pwd_confirm)).setText(password);
    }
}
