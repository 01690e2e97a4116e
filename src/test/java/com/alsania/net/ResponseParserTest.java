package com.alsania.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The merged ResponseParser reads the status of a reply whether or not the reply carries data.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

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
}
