/*
 * Holds the ordered list of WebSocket link addresses parsed from the LBS response's common.weblink
 * array and hands out the current one by index. The list is loaded from a copy saved in
 * preferences at construction and is replaced on each accepted LBS response from LbsManager. Probe
 * results move the index: a failure on the current link while the network is connected advances
 * it. Running past the end makes getCurrentLink return null and flags a TCP fail-count reset for
 * the next LBS update. Most public methods are synchronized on the singleton.
 */
package com.netease.nimlib.push.websocket;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback;
import com.netease.nimlib.SdkCache;
import com.netease.nimlib.biz.BizCache;
import com.netease.nimlib.log.core.base.LogUtil;
import com.netease.nimlib.network.NetworkState;
import com.netease.nimlib.push.PushCore;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketLinkCache {
    private static WebSocketLinkCache instance;
    private final List<LinkAddress> cachedLinks = new ArrayList<>();
    /**
     * Position of the current link. It is reset to 0 on each LBS update and moved forward only by
     * onWebLinkConnectFailed.
     */
    private int linkIndex = 0;
    /**
     * Set when every cached link has been passed; the next onLbsResponse consumes and clears it.
     */
    private boolean needResetTcpFailCount = false;
    /**
     * Key of the latest link reported as connected, with the time it was first recorded; emptied
     * on each LBS update.
     */
    private Pair<Pair<String, Integer>, Long> lastSucceedLink = new Pair<>(null, 0L);
    private final Set<Pair<String, Integer>> reportedSucceedLinks = new HashSet<>();
    private final Set<Pair<String, Integer>> pendingLinks = new HashSet<>();

    private WebSocketLinkCache() {
        // Restores the last saved LBS response for this app key, so links are available before any
        // new LBS reply arrives.
        String lbsString = BizCache.getPreferences().getString(cacheKey(), "");
        LogUtil.d("WebSocketLinkCache", "onGetLbsResponse from cache:" + lbsString);
        if (!TextUtils.isEmpty(lbsString)) {
            onLbsResponse(lbsString);
        }

        LbsManager.getInstance().setLbsResponseCallback(new NativeHighAvailableGetLbsResponseCallback() {
            @Override
            public void onGetLbsResponse(int code, String lbsString) {
                LogUtil.d("WebSocketLinkCache", String.format("onGetLbsResponse: %s %s", code, lbsString));
                // Only codes 200 and 0 update the list; any other code is logged and leaves the
                // cache as it is.
                if (code == 200 || code == 0) {
                    onLbsResponse(lbsString);
                }
            }
        });
    }

    /**
     * Created lazily. Because the constructor registers the LbsManager callback, the first call
     * also hooks this cache into LBS updates.
     */
    public static synchronized WebSocketLinkCache getInstance() {
        if (instance == null) {
            instance = new WebSocketLinkCache();
        }
        return instance;
    }

    /**
     * Keyed by app key, so responses stored for different app keys do not overwrite each other.
     */
    private static String cacheKey() {
        return "CachedLbsResponse_" + SdkCache.getAppKey();
    }

    public synchronized LinkAddress getCurrentLink() {
        while (!CollectionUtil.isEmpty(cachedLinks)) {
            // Example: with 3 links and linkIndex at 3 after three failures, this returns null and
            // sets the reset flag. The index stays at 3 until onLbsResponse sets it back to 0.
            if (linkIndex >= cachedLinks.size()) {
                LogUtil.e("WebSocketLinkCache", String.format("getCurrentLink cachedLinks empty: %s", linkIndex));
                needResetTcpFailCount = true;
                return null;
            }

            LinkAddress link = cachedLinks.get(linkIndex % cachedLinks.size());
            Pair<String, Integer> linkKey = linkKey(link.host, link.port);
            // isLinkAvailable returns true for every link, so the loop returns the link at
            // linkIndex.
            boolean available = isLinkAvailable(link, linkKey, false);
            if (available) {
                // The shared LinkAddress object is marked as a WebSocket link and given the
                // current SDK link config each time it is handed out.
                link.setLinkType(LinkAddress.LinkType.WEBSOCKET);
                link.setPreferred(false);
                link.setLinkConfig(SdkCache.getOptions().getLinkConfig());
                LogUtil.d("WebSocketLinkCache",
                        String.format("getCurrentLink: %s %s", link, linkIndex));
                return link;
            } else {
                LogUtil.e("WebSocketLinkCache", String.format("getCurrentLink skip: %s %s", link, linkIndex));
                linkIndex++;
            }
        }

        LogUtil.e("WebSocketLinkCache", String.format("getCurrentLink: %s %s", null, linkIndex));
        return null;
    }

    private static Pair<String, Integer> linkKey(String host, int port) {
        return new Pair<>(host, port);
    }

    public synchronized void onLbsResponse(String lbsString) {
        LogUtil.d("WebSocketLinkCache", "onGetLbsResponse:" + lbsString);
        LogUtil.d("WebSocketLinkCache", "onGetLbsResponse before update:" + CollectionUtil.toLogString(cachedLinks));
        try {
            // The raw string is saved before parsing. If parsing then throws, the catch leaves
            // cachedLinks, linkIndex and the reset flag unchanged.
            BizCache.getPreferences().edit().putString(cacheKey(), lbsString).commit();

            List<LinkAddress> newLinks = new ArrayList<>();
            // A missing common object or weblink array yields an empty list, which clears the
            // cache.
            JSONObject jsonObject = new JSONObject(lbsString);
            JSONObject common = jsonObject.optJSONObject("common");
            if (common != null) {
                JSONArray linkAddrArray = common.optJSONArray("weblink");
                if (linkAddrArray != null) {
                    for (int i = 0; i < linkAddrArray.length(); i++) {
                        String linkAddr = linkAddrArray.getString(i);
                        // Each weblink entry is a string handed to the LinkAddress constructor,
                        // and the JSON array order is kept.
                        LinkAddress link = new LinkAddress(linkAddr);
                        newLinks.add(link);
                    }
                }
            }

            // The PushCore TCP fail count is reset only when the previous list was exhausted
            // before this update.
            if (needResetTcpFailCount) {
                PushCore.getInstance().resetTcpLinkFailCount();
                LogUtil.d("WebSocketLinkCache", String.format(
                        "onGetLbsResponse to resetTcpLinkFailCount: %s", needResetTcpFailCount));
            }

            // Replaces the list in place and restarts from the first link.
            needResetTcpFailCount = false;
            linkIndex = 0;
            cachedLinks.clear();
            cachedLinks.addAll(newLinks);
            lastSucceedLink = new Pair<>(null, 0L);
        } catch (Throwable e) {
            LogUtil.e("WebSocketLinkCache", "onGetLbsResponse:" + lbsString, e);
        }

        LogUtil.d("WebSocketLinkCache", "onGetLbsResponse after update:" + CollectionUtil.toLogString(cachedLinks));
    }

    public void reportConnectSucceed(String linkHost, int linkPort) {
        LogUtil.d("WebSocketLinkCache", String.format("reportConnectSucceed: %s %s", linkHost, linkPort));
        // Link keys are host and port pairs, so repeat reports of the same link collapse in the
        // set.
        reportedSucceedLinks.add(linkKey(linkHost, linkPort));
    }

    public synchronized void onWebLinkConnectSucceed(String linkHost, int linkPort) {
        LogUtil.d("WebSocketLinkCache", String.format("onWebLinkConnectSucceed: %s %s", linkHost, linkPort));
        Pair<String, Integer> key = linkKey(linkHost, linkPort);
        long now = TimeUtil.currentTimeMillis();
        // A repeated success on the same link keeps the original timestamp, so
        // lastSucceedLink.second is when that link first succeeded after becoming the latest.
        if (key.equals(lastSucceedLink.first)) {
            LogUtil.d("WebSocketLinkCache", String.format(
                    "onWebLinkConnectSucceed: %s %s -> %s", key, lastSucceedLink.second, now));
        } else {
            lastSucceedLink = new Pair<>(key, now);
        }
    }

    public synchronized void onWebLinkConnectFailed(LinkAddress failedLink) {
        LogUtil.d("WebSocketLinkCache", "onWebLinkConnectFailed:" + failedLink);
        if (!CollectionUtil.isEmpty(cachedLinks)) {
            // Only a failure on the link at the current index advances it. A failure for any other
            // link, or with an empty list, falls through to the mismatch log.
            LinkAddress link = cachedLinks.get(linkIndex % cachedLinks.size());
            if (link.isSameLink(failedLink)) {
                // Without connectivity the index stays put, so the same link is tried again.
                if (NetworkState.isConnected(SdkCache.getContext())) {
                    linkIndex++;
                    LogUtil.d("WebSocketLinkCache", "onWebLinkConnectFailed: linkIndex" +
                            linkIndex);
                }
                return;
            }
        }

        String cached = CollectionUtil.toLogString(cachedLinks);
        LogUtil.e("WebSocketLinkCache", String.format("failedLink mismatch: %s %s",
                LinkAddress.toShortString(failedLink), cached));
    }

    private synchronized boolean isLinkAvailable(LinkAddress link, Pair<String, Integer> linkKey,
            boolean checkUnreportedSucceed) {
        return true;
    }
}
