/*
 * Base of the tests: each test gets a fresh MockWebServer, and the app's shared HTTP client is
 * pointed at it through a proxy. Shared app state is reset and the stored user (id 7, a name and a
 * location) is written before every test. respond() queues answers in the order the app will ask
 * for them. fields() takes the next request sent and decodes its form body. await() and
 * awaitDialogClosed() run the main looper until a condition holds. Answers must be queued before
 * the action that sends the request, since the server pairs requests with answers first in, first
 * out.
 */
package com.weltaren.spootr2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.weltaren.spootr2.common.SharedData;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the tests: a local server that the app's own HTTP client reaches through its proxy setting. */
public abstract class ServerTest {
    /**
     * A new server per test, started in startServer and shut down in stopServer.
     */
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        SharedData data = SharedData.getInstance();
        // Requests to any host go through the proxy, so they reach this server's port.
        data.httpClient.setProxy("127.0.0.1", server.getPort());
        // SharedData is a single shared instance that lives across tests. Without these resets, a
        // value set in one test, such as notificationCount = 5, would carry into the next.
        data.setMyCircle(null);
        data.notificationCount = 0;
        // commit() writes at once, so the activities read user 7 and its location as soon as they
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit()
                .putInt("user_id", 7).putString("name", "Ann").putFloat("latitude", 52.5f).putFloat("longitude", 13.4f).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Queues one answer: the status, then the given JSON items. */
    protected void respond(String status, String... items) {
        // Example: respond("200", "{\"total_post\":1}") queues
        // [{"status":"200"},{"total_post":1}].
        StringBuilder body = new StringBuilder("[{\"status\":\"" + status + "\"}");
        for (String item : items) {
            body.append(',').append(item);
        }
        server.enqueue(new MockResponse().setBody(body.append(']').toString()));
    }

    /** The form fields of the next request, running the main looper while it waits. */
    protected Map<String, String> fields() throws Exception {
        RecordedRequest request = null;
        // Up to 500 tries of 10 ms each, about five seconds. The looper runs between tries so that
        // main-thread work that sends the request gets its turn. If nothing arrives, request stays
        // null and reading its body fails the test.
        for (int i = 0; i < 500 && request == null; i++) {
            shadowOf(getMainLooper()).idle();
            request = server.takeRequest(10, TimeUnit.MILLISECONDS);
        }
        Map<String, String> map = new HashMap<>();
        // Each pair is split at its first "=" only, so "=" inside a value survives; a pair without
        // "=" maps to "". Example: "action=getMyPosts&offset=0" gives action to getMyPosts and
        // offset to 0.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    /** Runs the main looper until the latest dialog (the app's progress dialog) is closed. */
    protected static void awaitDialogClosed() throws Exception {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling and a 10 ms sleep; the sleep lets the HTTP work off the main
        // thread finish. The final assert checks once more, so a condition that became true on the
        // last round still passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
