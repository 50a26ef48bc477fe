/*
 * Sends a login request through WebServiceConnection to a port with nothing listening and checks
 * that the handler's onError runs while onSucceed does not. LibConstant.sServiceUrl is a static
 * field shared across tests, so setUp saves it and tearDown puts it back. The login helper sends
 * the request and then runs the main looper until one of the callbacks has recorded a result or
 * the timeout passes.
 */
package com.midetro.lib.webservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.midetro.lib.utils.LibConstant;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 功能：网络请求管线测试：连不上服务器时 WebServiceConnection 走 onError。
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceConnectionTest {

    private String savedUrl;

    @Before
    public void setUp() {
        savedUrl = LibConstant.sServiceUrl;
    }

    @After
    public void tearDown() {
        LibConstant.sServiceUrl = savedUrl;
    }

    /** 记下回调结果的处理器，同应用里的 RequestHandler 一样继承 AbstractWebServiceHandler */
    static class RecordingHandler extends AbstractWebServiceHandler<Context> {
        /**
         * json and error each stay null until their callback runs; the polling loop in login stops
         * as soon as either one is set.
         */
        String json;
        Exception error;

        RecordingHandler(Context context) {
            super(context, "login", null);
        }

        @Override
        public void onSucceed(String json) {
            // The base handler's own handling runs first, then the outcome is recorded.
            super.onSucceed(json);
            this.json = json;
        }

        @Override
        public void onError(Exception ex) {
            super.onError(ex);
            error = ex;
        }
    }

    /** 同 StartupActivty.loginRequest 一样发登录请求，等待回调 */
    private RecordingHandler login(String phone, String password, long timeoutMs) throws Exception {
        List<WebServiceParam> params = new ArrayList<WebServiceParam>();
        params.add(new WebServiceParam("email", ""));
        params.add(new WebServiceParam("phone", phone));
        params.add(new WebServiceParam("password", password));
        RecordingHandler handler = new RecordingHandler(RuntimeEnvironment.getApplication());
        new WebServiceConnection(handler).send("http://login.service.app.example/", "login", "login", params);
        long end = System.currentTimeMillis() + timeoutMs;
        // Idling the main looper lets callbacks posted to it run, and the 20 ms sleep gives the
        // background request time between checks.
        while (handler.json == null && handler.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On timeout both fields can still be null, so the caller's assertions decide the result.
        return handler;
    }

    @Test
    public void absentServerEndsInOnError() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port; closing the socket then leaves that
        // port with no listener, so a connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LibConstant.sServiceUrl = "http://127.0.0.1:" + port + "/ws/";
        // The 20-second limit leaves room for the failed connection to reach onError.
        RecordingHandler handler = login("13800138001", "123456", 20000);
        assertNull(handler.json);
        assertNotNull(handler.error);
    }
}
