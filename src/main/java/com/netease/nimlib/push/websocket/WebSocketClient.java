/*
 * Probes one WebSocket link address by opening a secure socket, sending a login packet once it
 * opens, and waiting for the first reply, close or failure. probe blocks its caller on a one-count
 * latch until a listener callback or the probe timeout ends the wait. Every outcome goes through
 * ResultCallback.notifyResult, whose completed flag lets only the first one reach onResult, so
 * later close or timeout events are dropped. A shared events list collects timestamped steps,
 * which are joined into the final message. The webSocket and client fields are shared between
 * listener threads and the caller, and closeWebSocket and cleanupResources release them.
 */
package com.netease.nimlib.push.websocket;

import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.biz.response.ResponseParser;
import com.netease.nimlib.log.core.base.LogUtil;
import com.netease.nimlib.monitor.time.ServerTime;
import com.netease.nimlib.push.auth.request.LoginRequest;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Pack;
import com.netease.nimlib.push.packet.marshal.Unpack;
import com.netease.nimlib.push.packet.model.RequestProperty;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {
    /**
     * Set by probe and cleared by closeWebSocket, so any close call after the first does nothing.
     */
    private WebSocket webSocket;
    /**
     * Built once per probe and released only on the onClosed path through cleanupResources.
     */
    private OkHttpClient client;

    public void probe(LinkAddress link, ResultCallback callback) {
        // 初始化客户端
        try {
            // Step log shared by the listener threads and the caller; each entry pairs
            // server-adjusted time with local time, and ResultCallback joins the entries with
            // newlines.
            List<String> events = new ArrayList<>();
            // Counted down by whichever listener callback ends the probe; the wait below depends
            // on it.
            final CountDownLatch latch = new CountDownLatch(1);
            // All four timeouts come from AbTestConfig and are read as milliseconds.
            client = new OkHttpClient.Builder()
                    .connectTimeout(AbTestConfig.getWebSocketConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(AbTestConfig.getWebSocketReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(AbTestConfig.getWebSocketWriteTimeout(), TimeUnit.MILLISECONDS)
                    .pingInterval(AbTestConfig.getWebSocketPingInterval(), TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(String.format("wss://%s:%s/websocket", link.host, link.port))
                    .build();

            events.add(String.format("newWebSocket %s %s", ServerTime.currentTimeMillis(true), TimeUtil.currentTimeMillis()));
            // newWebSocket connects asynchronously, so the listener methods below run on OkHttp
            // threads while this thread goes on to the latch wait.
            webSocket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    LogUtil.d("WebSocketClient", String.format("onOpen: %s %s", webSocket, response));
                    events.add(String.format("onOpen %s %s %s", response, ServerTime.currentTimeMillis(true), TimeUtil.currentTimeMillis()));

                    // The probe frame is a login request for this link with a fresh default
                    // RequestProperty, packed as the header followed by the body bytes.
                    LoginRequest loginRequest = new LoginRequest(link);
                    loginRequest.setProperty(new RequestProperty());
                    Pack pack = new Pack();
                    pack.put(loginRequest.getHeader());
                    pack.put(loginRequest.getBody().getData());
                    // A false return ends the probe at once with code -2. On true nothing
                    // completes here, and the probe waits for a reply, close, failure or timeout.
                    boolean success = webSocket.send(ByteString.of(pack.toByteArray()));
                    if (!success) {
                        String errorMsg = String.format("webSocket.send false: %s", link);
                        LogUtil.e("WebSocketClient", errorMsg);
                        callback.notifyResult(-2, false, errorMsg, events);
                        latch.countDown();
                        closeWebSocket();
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    LogUtil.d("WebSocketClient", String.format("onClosing: %s %s %s %s", webSocket, link, code, reason));
                    String resultMsg = String.format("onClosing: %s %s %s", link, code, reason);
                    // A peer-initiated close reports its close code and is answered with a close;
                    // onClosed later finds the callback already completed.
                    callback.notifyResult(code, false, resultMsg, events);
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogUtil.d("WebSocketClient", String.format("onClosed: WebSocket connection closed: %s %s %s %s", webSocket, link, code, reason));
                    String resultMsg = String.format("onClosed: %s %s %s", link, code, reason);
                    callback.notifyResult(code, false, resultMsg, events);
                    latch.countDown();
                    closeWebSocket();
                    cleanupResources();
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LogUtil.e("WebSocketClient", String.format("onFailure: %s %s %s %s", webSocket, link, t, response), t);
                    String resultMsg = String.format("onFailure: %s %s %s", link, t, response);
                    // Handshake and transport failures report -1; the Throwable appears only in
                    // the message text.
                    callback.notifyResult(-1, false, resultMsg, events);
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogUtil.d("WebSocketClient", String.format("onMessage(text): %s %s", webSocket, text));
                    String resultMsg = String.format("onMessage text: %s", text);
                    // Any text frame counts as success with code 200, and its content is not
                    // parsed.
                    callback.notifyResult(200, true, resultMsg, events);
                    latch.countDown();
                    closeWebSocket();
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    LogUtil.d("WebSocketClient", String.format("onMessage bytes: %s %s %s", webSocket, link, bytes));
                    if (bytes == null) {
                        String errorMsg = String.format("onMessage bytes is null: %s", link);
                        LogUtil.e("WebSocketClient", errorMsg);
                        callback.notifyResult(-3, false, errorMsg, events);
                    } else {
                        try {
                            // Only the packet header is decoded, and the result code comes from
                            // it, falling back to 200 when the header is null. Any decode
                            // exception reports -3 together with the frame size.
                            ResponseParser.ParsedResponse parsed = unpackResponse(bytes.toByteArray());
                            String resultMsg = String.format("onMessage(bytes): %s %s", link, parsed);
                            LogUtil.d("WebSocketClient", resultMsg);

                            PacketHeader header = parsed.header;
                            short code = header != null ? header.getResCode() : 200;
                            callback.notifyResult(code, true, resultMsg, events);
                        } catch (Throwable e) {
                            String errorMsg = String.format("onMessage(bytes:%s): %s %s", bytes.size(), link, e);
                            LogUtil.e("WebSocketClient", errorMsg, e);
                            callback.notifyResult(-3, false, errorMsg, events);
                        }
                    }

                    // Every binary frame ends the probe, whether it decoded or not.
                    latch.countDown();
                    closeWebSocket();
                }
            });

            try {
                // Blocks this thread for up to the probe timeout. False means no listener counted
                // down, which is reported as -4. If a listener finishes just after this, the
                // completed flag drops its result.
                if (!latch.await(AbTestConfig.getWebSocketProbeTimeout(), TimeUnit.MILLISECONDS)) {
                    String errorMsg = String.format("latch.await timeout: %s", link);
                    LogUtil.e("WebSocketClient", errorMsg);
                    callback.notifyResult(-4, false, errorMsg, events);
                    closeWebSocket();
                }
            } catch (InterruptedException e) {
                String errorMsg = String.format("latch.await interrupted: %s %s", link, e);
                LogUtil.e("WebSocketClient", errorMsg, e);
                callback.notifyResult(-4, false, errorMsg, events);
                closeWebSocket();
            }
        } catch (Throwable e) {
            LogUtil.e("WebSocketClient", "probe exception", e);
        }

    }

    /**
     * Closes with normal closure code 1000. Clearing the field makes later calls no-ops, which
     * matters because several listener callbacks and the timeout path can each call this.
     */
    private void closeWebSocket() {
        try {
            if (webSocket != null) {
                webSocket.close(1000, "Closing Connection");
                webSocket = null;
            }
        } catch (Throwable e) {
            LogUtil.e("WebSocketClient", "closeWebSocket exception", e);
        }
    }

    /**
     * Shutting down the dispatcher executor lets its threads end. Clearing client makes any repeat
     * call do nothing.
     */
    private void cleanupResources() {
        try {
            if (client != null) {
                client.dispatcher().executorService().shutdown();
                client = null;
            }
        } catch (Throwable e) {
            LogUtil.e("WebSocketClient", "cleanupResources exception", e);
        }
    }

    /**
     * Reads a PacketHeader from the front of the frame and returns it with the Unpack, positioned
     * after the header, as the body, so callers can keep reading body fields from it.
     */
    private ResponseParser.ParsedResponse unpackResponse(byte[] data) {
        Unpack unpack = new Unpack(data);
        PacketHeader header = new PacketHeader();
        unpack.unmarshal(header);
        LogUtil.d("WebSocketClient", String.format("unpackResponse: %s", header));

        ResponseParser.ParsedResponse parsed = new ResponseParser.ParsedResponse();
        parsed.header = header;
        parsed.body = unpack;
        return parsed;
    }

    /**
     * Subclasses implement onResult. The enclosing class calls notifyResult, which makes sure
     * onResult runs at most once per callback instance.
     */
    public static abstract class ResultCallback {
        private final AtomicBoolean completed = new AtomicBoolean(false);

        public abstract void onResult(int code, boolean success, String message);

        private void notifyResult(int code, boolean success, String message, List<String> events) {
            // compareAndSet flips completed only once, so only the first of several calls gets
            // through. Examples are onClosing followed by onClosed, or a late reply after the
            // timeout.
            if (completed.compareAndSet(false, true)) {
                try {
                    events.add(String.format("notifyResult %s %s %s", message, ServerTime.currentTimeMillis(true), TimeUtil.getTime()));
                    // The message given to onResult is the whole event log, including the line
                    // just added, not only the message argument.
                    onResult(code, success, CollectionUtil.join(events, "\n"));
                } catch (Throwable e) {
                    LogUtil.e("WebSocketClient", "onResult exception", e);
                }
            }
        }
    }
}
