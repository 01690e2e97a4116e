/*
 * Sends tasks through the app's request path to an ApiServer started once for the class and checks
 * what comes back. send registers a listener that is also a Context and starts a ServiceTask
 * through RequestCenter. It then pumps the main looper until onResult stores the reply, and
 * finally unregisters the listener. Two tests check the reply's action, status and extra keys, and
 * the session-expiry broadcast. The third test uses HttpRequest directly and puts an interceptor
 * on its shared DefaultHttpClient. The interceptor holds one request open while a second
 * completes, so the test can check that each callback gets the server's own answer.
 */
package com.alsania.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.service.RequestCenter;
import com.alsania.service.ResponseListener;
import com.alsania.service.ServiceTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import stubserver.ApiServer;
import stubserver.TestServer;

/**
 * A task goes ServiceTask → RequestCenter → RequestTask → ServerApi → NetClient to the server
 * stand-in and its parsed reply comes back to the listener that asked. Requests that HttpRequest's
 * one client runs at once each get their own reply.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {

    /**
     * Shared by every test in the class; started before the first test and stopped after the last.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A caller that is both the requesting context and the listener RequestCenter routes to. */
    static class NetListener extends ContextWrapper implements ResponseListener {
        /**
         * Null until a reply arrives, and idleUntil tests it for that. It is volatile so that a
         * write made on whichever thread delivers the reply is seen by that check.
         */
        volatile Object[] result;

        NetListener(Context base) {
            super(base);
        }

        @Override
        public void onResult(Object... objects) {
            result = objects;
        }
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each pass runs the pending main-looper messages, then sleeps 20 ms so network threads
        // can post results. On timeout it returns quietly and leaves the failing to its caller.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Object[] send(int action, HashMap<Object, Object> params) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetListener listener = new NetListener(app);
        // The listener is registered before the task starts so that RequestCenter has it to route
        // the reply to, and it is unregistered once the reply has been collected.
        RequestCenter.registerListener(listener);
        RequestCenter.startRequestFromActivity(new ServiceTask(action, params), listener);
        idleUntil(() -> listener.result != null);
        RequestCenter.unregisterListener(listener);
        // idleUntil does not fail on its own, so a missing reply becomes a failure here that names
        // the action.
        assertNotNull("no reply for task " + action, listener.result);
        return listener.result;
    }

    @Test
    public void statusZeroReplyReachesTheListener() throws Exception {
        Object[] result = send(21003, new HashMap<Object, Object>());
        // result[0] echoes the task's action and result[1] is the parsed map, which here also
        // carries the requesting context's simple class name under activityName.
        assertEquals(21003, result[0]);
        HashMap<?, ?> map = (HashMap<?, ?>) result[1];
        assertEquals(ApiPaths.lastStatus, map.get(ApiPaths.statusCodeKey));
        assertTrue(map.containsKey("shall_other_switch"));
        assertEquals("NetListener", map.get("activityName"));
    }

    @Test
    public void sessionErrorReachesTheListenerAndBroadcastsExpiry() throws Exception {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", 0);
        // nobody has signed in, so the server refuses the session
        Object[] result = send(1004, params);
        assertEquals(1004, result[0]);
        HashMap<?, ?> map = (HashMap<?, ?>) result[1];
        assertEquals(ApiPaths.sessionInvalidCode, map.get(ApiPaths.statusCodeKey));

        // All broadcasts are scanned and the last one with the expiry action is kept. Its message
        // must equal the reply's message, and skip_to_page must be 1, so a missing extra (default
        // 0) fails.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent expired = null;
        for (Intent intent : sent) {
            if ("SHOWSELF_SESSION_EXPIRED_ACTION".equals(intent.getAction())) {
                expired = intent;
            }
        }
        assertNotNull(expired);
        assertEquals(map.get(ApiPaths.messageKey), expired.getStringExtra("message"));
        assertEquals(1, expired.getIntExtra("skip_to_page", 0));
    }

    @Test
    public void requestsAtOnceEachGetTheirOwnReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first request waits, once its connection is taken, until the second has been answered
        CountDownLatch firstWaiting = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        // The interceptor goes on HttpRequest's own client at index 0, ahead of the others. For
        // the room-1 request it signals firstWaiting, then blocks that sending thread until
        // secondDone is counted down or 10 s pass.
        DefaultHttpClient client = (DefaultHttpClient) HttpRequest.getClient(app).getHttpClient();
        HttpRequestInterceptor hold = (request, context) -> {
            if (request.getRequestLine().getUri().contains("/1/initialRooms")) {
                firstWaiting.countDown();
                try {
                    secondDone.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        client.addRequestInterceptor(hold, 0);
        try {
            AtomicReference<Object> first = new AtomicReference<>();
            AtomicReference<Object> second = new AtomicReference<>();
            new HttpRequest(HttpRequest.sign("v2/yrooms/1/initialRooms", 1), new RequestParams(), new ResponseParser(1), app)
                    .sendAsync((request, result) -> first.set(result));
            // The second request is sent only after the first is parked inside the interceptor, so
            // both are in flight on the one client at the same time.
            assertTrue(firstWaiting.await(10, TimeUnit.SECONDS));
            new HttpRequest(HttpRequest.sign("v2/yrooms/2/initialRooms", 1), new RequestParams(), new ResponseParser(1), app)
                    .sendAsync((request, result) -> {
                        second.set(result);
                        secondDone.countDown();
                    });
            // Idling the main looper lets the callbacks run. The first request is released only
            // after the second's callback counts down secondDone, so once first is set, second has
            // its value too.
            idleUntil(() -> first.get() != null);
            // the server's answer (no such room), not the client's -1000
            assertEquals(-1, ((JSONObject) second.get()).optInt("statuscode"));
            assertEquals(-1, ((JSONObject) first.get()).optInt("statuscode"));
        } finally {
            // The interceptor is removed in finally so that it does not stay on the shared client
            // for later tests when an assertion fails.
            client.removeRequestInterceptorByClass(hold.getClass());
        }
    }
}
