/*
 * Static helpers for Robolectric UI tests that run the app against a local stub server.
 * startServer and stopServer own one shared StubServer and point the app's service URL at it.
 * start and follow build activities from intents, and click, tap and pullDown simulate input. The
 * app's requests run on other threads, so each action ends with settle(), and waitFor keeps
 * settling and polling a condition with real sleeps for up to 15 seconds. The text readers walk
 * view trees or read the latest toast.
 */
package com.atm.idea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.bean.Const;

import com.atm.idea.stub.server.StubServer;
import com.midetro.lib.utils.LibConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 宿主的职责：启动后台替身、启动界面、跟随界面发出的 Intent、回传结果、
 * 在请求于 ConnectManager 线程上进行时驱动主线程、读取屏幕文字。不含应用逻辑。
 */
public class Host {
    /**
     * Shared by every helper and test; null when no server is running.
     */
    public static StubServer server;

    /** 启动后台替身（每次从 data.json 重新载入），并把应用的服务地址指向它。 */
    public static StubServer startServer() throws Exception {
        // Any earlier instance is stopped first, so only one server is running at a time.
        if (server != null) server.stop();
        server = new StubServer();
        // The address returned by start becomes the app's base service URL, so every request the
        // app makes reaches the stub.
        LibConstant.sServiceUrl = server.start();
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent is replaced; the component is always set to the app's package and the
        // given class.
        if (intent == null) intent = new Intent();
        intent.setClassName("com.atm.idea", cls.getName());
        // setup() runs the activity through create, start and resume, and the settle that follows
        // runs whatever work it posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** 等 from 发出下一个 Intent，启动它所指的界面（超时则返回 null）。 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // A one-element array lets the lambda store the intent it polled, since lambdas can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent next = started[0];
        // On timeout started[0] stays null and the method returns null; an intent with no
        // component is consumed and also yields null.
        if (next == null || next.getComponent() == null) return null;
        try {
            // The cast is unchecked; if the started screen is not the caller's type, the
            // ClassCastException surfaces at the caller's assignment.
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 在登录页输入账号和密码并登录，返回随后打开的界面（主菜单）。已有账号登录时先像「退出登录」那样
     * 注销它，登录页就不会自动登录那个账号，只留下这一次登录发出的启动。
     */
    public static <T extends Activity> T logIn(String account, String password) {
        // Logging out first keeps the login screen from auto-logging into the previous account.
        if (ATMApplication.login != null) Const.logout(RuntimeEnvironment.getApplication());
        Activity login = start(StartupActivty.class);
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        click(login, R.id.login_btn_login);
        return follow(login);
    }

    /** 点击界面上的一个控件。 */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** 点击一个不在界面根布局里的控件（对话框、弹出框、列表行）。 */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /** 在列表顶部向下拉后松手（下拉刷新）。 */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then 12 moves from 60 to 610 in steps of 50, then up at 610: a 600-pixel
        // drag straight down, all stamped with the same time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        settle();
    }

    /** 界面上一个 TextView 的文字。 */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** parent 里一个 TextView 的文字。 */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 等到最近一条 Toast 是 text。 */
    public static boolean waitToast(String text) {
        return waitFor(() -> text.equals(toast()));
    }

    /** 把 child 结束时给出的结果交回给用 startActivityForResult 打开它的 parent。 */
    public static void handBack(Activity parent, Activity child, int requestCode) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** 驱动主线程（含界面绘制帧），直到条件成立或超时。 */
    public static boolean waitFor(BooleanSupplier done) {
        // Uses wall-clock time because the server answers on real threads; on timeout the result
        // is false rather than an exception.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // A real sleep gives background threads time to answer; an interrupt ends the wait as
            // a failure.
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    /** 让主线程跑完已到期的任务，并推进 100ms 时钟。 */
    public static void settle() {
        // idle runs the tasks that are already due, then idleFor advances the looper clock 100 ms,
        // running delayed posts that fall due within it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** 屏幕上可见的文字。 */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        // Only the most recent dialog is read, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty or null texts are skipped, so the list only holds words actually shown.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 把窗口画到 PNG。 */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the view is 0 by 0, and createBitmap rejects zero sizes, so each side is
        // at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; parent directories are created as needed.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
