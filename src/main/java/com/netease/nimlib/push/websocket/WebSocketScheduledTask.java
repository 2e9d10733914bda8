/*
 * Captures a login event together with the time and network type at creation, then, when run,
 * probes the current cached WebSocket link and reports the outcome. The controller compares the
 * captured time and network type before calling run. The probe result updates WebSocketLinkCache
 * and is reported through EventReporter.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;
import android.util.Log;

import com.netease.nimlib.SdkCache;
import com.netease.nimlib.log.core.base.LogUtil;
import com.netease.nimlib.monitor.EventReporter;
import com.netease.nimlib.monitor.event.LoginEventModel;
import com.netease.nimlib.monitor.model.ConnectStep;
import com.netease.nimlib.monitor.model.EventType;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.util.NetworkTypeUtil;

import java.util.Map;

import org.json.JSONObject;

public class WebSocketScheduledTask {
    private final long scheduledTime;
    private final int networkType;
    private final LoginEventModel loginEventModel;

    public WebSocketScheduledTask(LoginEventModel loginEventModel) {
        this.loginEventModel = loginEventModel;
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the controller's age
        // check.
        this.scheduledTime = SystemClock.elapsedRealtime();
        this.networkType = NetworkTypeUtil.getNetworkType(SdkCache.getContext());
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void run() {
        // A null link means the cache is empty or exhausted, and no event is reported in that
        // case.
        LinkAddress link = WebSocketLinkCache.getInstance().getCurrentLink();
        if (link == null) {
            Log.i("WebSocketScheduledTask", "skip weblink probe as no linkAddress");
            return;
        }

        Log.i("WebSocketScheduledTask", String.format("%s executed %s at %s", this, link, SystemClock.elapsedRealtime()));
        EventReporter.recordLink(link, ConnectStep.LINK);
        // probe blocks this thread until onResult has run or the probe timeout passes.
        new WebSocketClient().probe(link, new WebSocketClient.ResultCallback() {
            @Override
            public void onResult(int code, boolean success, String message) {
                LogUtil.d("WebSocketScheduledTask", String.format(
                        "onResult %s %s %s %s", link, code, success, message));
                // Success keeps the current link, while failure may advance the cache index to the
                // next link.
                if (success) {
                    WebSocketLinkCache.getInstance().onWebLinkConnectSucceed(link.host, link.port);
                } else {
                    WebSocketLinkCache.getInstance().onWebLinkConnectFailed(link);
                }

                Map<String, Object> loginEventInfo = loginEventModel.toMap();
                String json;
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The report payload puts the login event map under tcp and the probe event
                    // log under websocket. If building it throws, a plain formatted string is used
                    // instead.
                    jsonObject.put("tcp", new JSONObject(loginEventInfo));
                    jsonObject.put("websocket", message);
                    json = jsonObject.toString();
                } catch (Throwable e) {
                    json = String.format("onResult: %s %s", message, loginEventInfo);
                }

                // A successful probe is still reported with success false, and code 200 becomes
                // -200; other codes pass through unchanged.
                if (success) {
                    success = false;
                    code = code == 200 ? -code : code;
                }
                EventReporter.report(link, EventType.kWebSocketProbe, code, json, success);
            }
        });

    }

    @Override
    public String toString() {
        return "ScheduledTask{" +
                "scheduledTime=" + scheduledTime +
                ", networkType=" + networkType +
                ", loginEventModel=" + loginEventModel +
                '}';
    }
}
