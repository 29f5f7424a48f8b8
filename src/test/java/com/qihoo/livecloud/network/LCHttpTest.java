/*
 * Exercises the LiveCloudHttp request classes against a JDK HttpServer on loopback. Its handler
 * replies with the request's method, raw query, Sign header and body, so each expected string
 * shows what the client put on the wire. send() attaches a string callback, calls post() for an
 * LCHttpPost and get() otherwise, and waits on a latch for either callback. A second part points
 * requests at a loopback port with no listener and expects error -604 on both the string callback
 * and the HttpByteCallBack of getByte().
 */
package com.qihoo.livecloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * LCHttpGet, LCHttpPost and their upload and byte forms against a loopback server that answers
 * with what it was sent.
 */
public class LCHttpTest {

    /** The result the callback heard: "ok: body" or "failed code". */
    private static String send(LiveCloudHttp request) throws InterruptedException {
        // One-element arrays let the anonymous callback hand values back, since it can only use
        // final locals.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.setCallBack(new HttpCallBack() {
            @Override
            public void onSuccess(String body) {
                result[0] = "ok: " + body;
                done.countDown();
            }

            @Override
            public void onFailed(int errorId, String failDesc) {
                result[0] = "failed " + errorId;
                done.countDown();
            }

            @Override
            public void onProgressAdd(int uploadedSize) {
            }
        });
        if (request instanceof LCHttpPost) {
            request.post();
        } else {
            request.get();
        }
        // The await result is ignored: if no callback comes within 10 s, result[0] stays null and
        // the caller's assertEquals fails on that.
        done.await(10, TimeUnit.SECONDS);
        return result[0];
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void getPostAndUploadDeliverTheBodyAndARefusedConnectionFailsToItsCallback() throws Exception {
        // Port 0 takes any free port, which is read back when the URL is built; backlog 0 leaves
        // the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the request body to the end of the stream before replying.
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
                // A request with no query or no Sign header echoes "null" in that place, as the
                // POST expectations show.
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                        + exchange.getRequestHeaders().getFirst("Sign") + " " + body).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/vc";
        try {
            LiveCloudHttpParam getParam = new LiveCloudHttpParam();
            getParam.setParameter(map("ty", "play"));
            getParam.setRequestProperty(map("Sign", "s1"));
            // The echoed reply carries no newline, so the trailing \n in each expectation comes
            // from how the client reads the body. The GET has an empty body after "s1 ".
            assertEquals("ok: GET ty=play s1 \n", send(new LCHttpGet(url, getParam, null)));

            LiveCloudHttpParam postParam = new LiveCloudHttpParam();
            postParam.setPostParameter(map("appid", "x&y"));
            // The post parameter goes form-encoded in the body, with & becoming %26, and leaves
            // the query and the header empty.
            assertEquals("ok: POST null null appid=x%26y\n", send(new LCHttpPost(url, postParam, null)));
            // The post parameters and the uploaded bytes go in one body.
            assertEquals("ok: POST null null appid=x%26ydata\n", send(new LCHttpPost(url, postParam, null) {
                @Override
                public void post() {
                    upload("data".getBytes());
                }
            }));
        } finally {
            // Sits in finally, so the server stops even when an assertion fails.
            server.stop(0);
        }

        int closedPort;
        // Binding port 0 and closing the socket yields a loopback port that nothing listens on, so
        // connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/vc";
        // A null parameter object is passed for a request that only needs to fail.
        assertEquals("failed -604", send(new LCHttpGet(refused, null, null)));
        final int[] failed = new int[1];
        final CountDownLatch told = new CountDownLatch(1);
        new LiveCloudHttp(refused, null, null, new HttpByteCallBack() {
            @Override
            public void onSuccess(byte[] result) {
                // Counting down on success too ends the wait at once; failed[0] then stays 0 and
                // the last assertion fails.
                told.countDown();
            }

            @Override
            public void onFailed(int errorId, byte[] failDesc) {
                failed[0] = errorId;
                told.countDown();
            }
        }).getByte();
        // Unlike send(), this checks that the callback came within 10 s.
        assertTrue("the byte callback is told", told.await(10, TimeUnit.SECONDS));
        assertEquals(-604, failed[0]);
    }
}
