package com.netease.nimlib.push.auth.request;

import com.netease.nimlib.SdkCache;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Pack;
import com.netease.nimlib.push.packet.model.RequestProperty;
import com.netease.nimlib.util.TimeUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The login packet sent over a link: the auth service's login command, and a body of the
 * request's properties with the app key, the link and the client's time added.
 */
public class LoginRequest {
    public static final byte SERVICE_ID = 2;
    public static final byte COMMAND_ID = 2;
    public static final int TAG_APP_KEY = 1;
    public static final int TAG_LINK = 2;
    public static final int TAG_CLIENT_TIME = 3;
    private static final AtomicInteger serialIds = new AtomicInteger();

    private final LinkAddress link;
    private RequestProperty property;

    public LoginRequest(LinkAddress link) {
        this.link = link;
    }

    public void setProperty(RequestProperty property) {
        this.property = property;
    }

    public PacketHeader getHeader() {
        return new PacketHeader(SERVICE_ID, COMMAND_ID, (short) serialIds.incrementAndGet());
    }

    public Pack getBody() {
        property.put(TAG_APP_KEY, SdkCache.getAppKey());
        property.put(TAG_LINK, LinkAddress.toShortString(link));
        property.put(TAG_CLIENT_TIME, String.valueOf(TimeUtil.currentTimeMillis()));
        Pack body = new Pack();
        property.marshal(body);
        return body;
    }
}
