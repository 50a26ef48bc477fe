/*
 * Launches the app at its welcome screen against a local server, saves a screenshot, then reports
 * whichever screen the welcome screen opens next by printing its class name, each of its texts and
 * the path of a second screenshot.
 */
package com.atm.idea;

import android.app.Activity;

import com.atm.idea.activity.login.WelcomeActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动：mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * 启动后台替身，打开启动页，等第一个界面稳定后打印其文字并保存截图。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            Activity welcome = Host.start(WelcomeActivty.class);
            Host.screenshot(welcome, "welcome");
            Activity next = Host.follow(welcome);
            // Host.follow can give null when the welcome screen has started nothing, so the report
            // then falls back to the welcome screen itself.
            Activity screen = next != null ? next : welcome;
            System.out.println("界面: " + screen.getClass().getName());
            for (String text : Host.texts(screen)) System.out.println("  " + text);
            System.out.println("截图: " + Host.screenshot(screen, "start").getAbsolutePath());
        } finally {
            // Stopping in finally means the server is shut down even when a launch, follow or
            // screenshot throws.
            Host.stopServer();
        }
    }
}
