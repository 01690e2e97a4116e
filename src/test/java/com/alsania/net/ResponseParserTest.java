package com.alsania.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsania.domain.LoginRequest;
import com.alsania.domain.ShareInfo;
import com.alsania.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import stubserver.ApiServer;
import stubserver.TestServer;

/**
 * The merged ResponseParser reads the status of a reply whether or not the reply carries data;
 * a WeChat login reply is stored as such, and a medal reply keeps received and wanted medals apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private static ApiServer server;

    /** The login reply's handling loads ServerConfig, which reads the stand-in's address once. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void replyWithDataKeepsStatusAndData() throws Exception {
        HashMap<Object, Object> map = ResponseParser.parseRawData(
                "{\"status\":{\"statuscode\":0,\"message\":\"ok\"},\"data\":{\"freeCount\":2,\"price\":10}}");
        assertEquals(0, map.get(ApiPaths.statusCodeKey));
        assertEquals("ok", map.get(ApiPaths.messageKey));
        JSONObject data = (JSONObject) map.get("data");
        assertEquals(2, data.getInt("freeCount"));
        assertEquals(10, data.getInt("price"));
    }

    @Test
    public void replyWithoutDataStillGivesStatus() {
        HashMap<Object, Object> map = ResponseParser.parseRawData(
                "{\"status\":{\"statuscode\":-4031031,\"message\":\"余额不足\"}}");
        assertEquals(-4031031, map.get(ApiPaths.statusCodeKey));
        assertEquals("余额不足", map.get(ApiPaths.messageKey));
        assertFalse(map.containsKey("data"));

        map = ResponseParser.parseRawData("{\"status\":{\"statuscode\":0,\"message\":\"ok\"}}");
        assertEquals(0, map.get(ApiPaths.statusCodeKey));
        assertFalse(map.containsKey("data"));
        assertTrue(map.containsKey("connect"));
    }

    @Test
    public void weChatLoginIsStoredAsWeChat() {
        Context context = RuntimeEnvironment.getApplication();
        new LoginRequest(context).handleLoginResponse("{\"status\":{\"statuscode\":0,\"message\":\"登录成功\"},"
                + "\"data\":{\"uid\":71,\"sessionid\":\"s71\",\"union_id\":\"wx71\",\"refresh_token\":\"r71\"}}", context);
        assertEquals(5, context.getSharedPreferences("login_info", Context.MODE_PRIVATE).getInt("loginType", -1));
        // the login user lives on in the process: the next test starts without it
        PrefsHelper.clearLoginInfo(context);
    }

    @Test
    public void medalReplyKeepsReceivedAndWantedApart() {
        HashMap<Object, Object> map = ResponseParser.parseMedals("{\"status\":{\"statuscode\":0,\"message\":\"ok\"},"
                + "\"data\":{\"rcv_medals\":[{\"mid\":\"1\"},{\"mid\":\"2\"}],\"wanted_medals\":[{\"mid\":\"3\"}]}}");
        assertEquals(2, ((List<ShareInfo>) map.get("rcv_medals")).size());
        assertEquals(1, ((List<ShareInfo>) map.get("wanted_medals")).size());
        // with none wanted, the received ones are still there
        map = ResponseParser.parseMedals("{\"status\":{\"statuscode\":0,\"message\":\"ok\"},"
                + "\"data\":{\"rcv_medals\":[{\"mid\":\"1\"}],\"wanted_medals\":[]}}");
        assertEquals(1, ((List<ShareInfo>) map.get("rcv_medals")).size());
    }
}
