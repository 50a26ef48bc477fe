package com.midetro.lib.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.atm.idea.stub.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
 * 功能：网络请求管线测试：WebServiceConnection 经后端替身登录，以及连不上服务器时走 onError。
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceConnectionTest {

    private StubServer server;
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        savedUrl = LibConstant.sServiceUrl;
        server = new StubServer();
        LibConstant.sServiceUrl = server.start();
    }

    @After
    public void tearDown() {
        LibConstant.sServiceUrl = savedUrl;
        server.stop();
    }

    /** 记下回调结果的处理器，同应用里的 RequestHandler 一样继承 AbstractWebServiceHandler */
    static class RecordingHandler extends AbstractWebServiceHandler<Context> {
        String json;
        Exception error;

        RecordingHandler(Context context) {
            super(context, "login", null);
        }

        @Override
        public void onSucceed(String json) {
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
        while (handler.json == null && handler.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return handler;
    }

    @Test
    public void rightPasswordGivesUser() throws Exception {
        RecordingHandler handler = login("13800138001", "123456", 10000);
        assertNull(handler.error);
        JsonObject reply = JsonParser.parseString(handler.json).getAsJsonObject();
        assertEquals(1, reply.get("result").getAsInt());
        assertTrue(reply.get("error").isJsonNull());
        JsonObject user = JsonParser.parseString(reply.get("data").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1", user.get("userId").getAsString());
        assertEquals("张小明", user.get("username").getAsString());
        assertEquals(server.getBaseUrl() + "img/head1.png", user.get("headImage").getAsString());
    }

    @Test
    public void wrongPasswordGivesError() throws Exception {
        RecordingHandler handler = login("13800138001", "wrong", 10000);
        assertNull(handler.error);
        JsonObject reply = JsonParser.parseString(handler.json).getAsJsonObject();
        assertEquals(0, reply.get("result").getAsInt());
        assertEquals("账号或密码错误", reply.getAsJsonObject("error").get("errorInfo").getAsString());
    }

    @Test
    public void absentServerEndsInOnError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LibConstant.sServiceUrl = "http://127.0.0.1:" + port + "/ws/";
        RecordingHandler handler = login("13800138001", "123456", 20000);
        assertNull(handler.json);
        assertNotNull(handler.error);
    }
}
