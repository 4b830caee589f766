/*
 * Drives RequestManagerZK.startHttpRequest end to end against a local HttpServer and checks how
 * each kind of JSON reply reaches the IResponseCallBack methods and the toasts. startServer binds
 * a free port and installs a ProxySelector that sends every URI to that server. Whatever host the
 * request names, the handler therefore records the path and answers with the `reply` field.
 * request() sets `reply`, clears `outcome` and `result`, starts the call, then polls
 * RequestManager's current task while idling the main looper so that posted callbacks run.
 * stopServer puts the earlier selector back and stops the server.
 */
package com.dorrobex.A6988478760380.control.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.sun.net.httpserver.HttpServer;

import net.zkbc.p2p.fep.message.protocol.RequestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The request goes to DataHostUtils.getUrlHost() (the settings file) + message id. A test proxy selector sends it to
 * a local server on a free port instead, which answers with the reply the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerZKTest {

    /**
     * Has no fields of its own; every test expects the request built from it to arrive at the path
     * /app/ping.
     */
    static class PingRequest extends RequestSupport {
    }

    private HttpServer server;
    private ProxySelector defaultSelector;
    /**
     * Written by the test thread and read by the server's handler thread, so it is volatile;
     * `path` goes the other way.
     */
    private volatile String reply;
    private volatile String path;
    /**
     * Stays "none" when no callback ran, which is how the session-expired and other-code tests
     * show that nothing was called.
     */
    private String outcome;
    private Model_responseResult result;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so the request is answered whatever message id is
        // appended to the host.
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            byte[] body = reply.getBytes("UTF-8");
            // For an empty reply the length is 0, which HttpServer treats as chunked encoding, and
            // nothing is written; that is the empty-body case in the last test.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The request goes through an HTTP proxy, so the client connects to this server with the
        // full URL, and the configured host never has to resolve.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        // Saved so stopServer can restore it; otherwise later tests in the same JVM would keep
        // sending traffic to a stopped server.
        defaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void stopServer() {
        ProxySelector.setDefault(defaultSelector);
        server.stop(0);
    }

    /** Sends a request answered by the given reply and waits until the reply has been routed. */
    private void request(String json) throws InterruptedException {
        // All three fields are reset before each call, so a test that calls request() several
        // times asserts only on the latest reply.
        reply = json;
        outcome = "none";
        result = null;
        PingRequest request = new PingRequest();
        request.setSessionId("s-1");
        new RequestManagerZK().startHttpRequest(context, request, new RequestManagerZK.IResponseCallBack() {
            @Override
            public void onSuccess(Model_responseResult r) {
                outcome = "success";
                result = r;
            }

            @Override
            public void onFailure(Model_responseResult r) {
                outcome = "failure";
                result = r;
            }

            @Override
            public void failure() {
                outcome = "error";
            }
        });
        // The test polls whichever task RequestManager exposes as currentTask just after
        // startHttpRequest returns.
        AsyncTask<?, ?, ?> task = RequestManager.getInstance().currentTask;
        // Up to 500 rounds of 10 ms, about 5 seconds; each round idles the main looper so that the
        // task's completion and the callback run on it.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("/app/ping", path);
    }

    @Test
    public void successReachesOnSuccessWithTheData() throws Exception {
        request("{\"messageId\":\"ping\",\"statusCode\":0,\"balamount\":\"12.50\"}");
        assertEquals("success", outcome);
        assertEquals("12.50", result.responseMap.get("balamount"));
    }

    @Test
    public void failureWithMessageIsToastedAndReported() throws Exception {
        request("{\"messageId\":\"ping\",\"statusCode\":-1,\"statusMessage\":\"余额不足\"}");
        assertEquals("failure", outcome);
        assertEquals("余额不足", result.statusMessage);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureWithoutMessageGetsATextByMessageIdAndNoToast() throws Exception {
        // With statusMessage absent or empty, the text is chosen by messageId; an unlisted id such
        // as ping gets the fallback text. The final null toast check covers all three replies.
        request("{\"messageId\":\"login\",\"statusCode\":-1}");
        assertEquals("failure", outcome);
        assertEquals("用户名或密码错误", result.statusMessage);
        request("{\"messageId\":\"register\",\"statusCode\":-1,\"statusMessage\":\"\"}");
        assertEquals("验证码错误", result.statusMessage);
        request("{\"messageId\":\"ping\",\"statusCode\":-1}");
        assertEquals("暂无数据", result.statusMessage);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void formErrorIsReportedWithoutToast() throws Exception {
        request("{\"messageId\":\"ping\",\"statusCode\":1,\"statusMessage\":\"手机号已注册\"}");
        assertEquals("failure", outcome);
        assertEquals(1, result.statusCode);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void expiredSessionDropsTheSessionIdWithoutCallback() throws Exception {
        UserP2P user = new UserP2P();
        user.setSessionId("s-1");
        ZKBCApplication.getInstance().setSession(user);
        request("{\"messageId\":\"ping\",\"statusCode\":-2,\"statusMessage\":\"会话已失效\"}");
        assertEquals("none", outcome);
        assertNull(user.sessionId);
        assertEquals("会话已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodesCallNothingAndToastOnlyForLoginElsewhere() throws Exception {
        // Status -3 calls nothing; only the message asserted on the next request produces a toast,
        // with a fixed text different from the server's.
        request("{\"messageId\":\"ping\",\"statusCode\":-3,\"statusMessage\":\"错误\"}");
        assertEquals("none", outcome);
        assertNull(ShadowToast.getLatestToast());
        request("{\"messageId\":\"ping\",\"statusCode\":-3,\"statusMessage\":\"请登录。\"}");
        assertEquals("none", outcome);
        assertEquals("您已在别处登录，如非本人操作请尽快修改密码.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrNonJsonBodyCallsFailureWithAHint() throws Exception {
        // A non-JSON body and an empty body both end in failure(), but each shows a different
        // toast.
        request("<html><body>502 Bad Gateway</body></html>");
        assertEquals("error", outcome);
        assertEquals("服务器错误，请重新尝试操作", ShadowToast.getTextOfLatestToast());
        request("");
        assertEquals("error", outcome);
        assertEquals("请确认网络已连接", ShadowToast.getTextOfLatestToast());
    }
}
