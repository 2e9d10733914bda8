/*
 * Host and port are fixed at parsing, while type, preference and config are set later. Comparing
 * and logging use host and port alone.
 */
package com.netease.nimlib.push.net.lbs;

/**
 * One link from an LBS answer, parsed from its "host:port" form.
 */
public class LinkAddress {
    public enum LinkType {
        WEBSOCKET
    }

    public final String host;
    public final int port;
    private LinkType linkType;
    private boolean preferred;
    private LinkConfig linkConfig;

    public LinkAddress(String address) {
        // Splits at the last colon, so "a.b:8080" gives host a.b and port 8080. Without a colon,
        // substring throws, and a non-numeric port throws NumberFormatException.
        int colon = address.lastIndexOf(':');
        host = address.substring(0, colon);
        port = Integer.parseInt(address.substring(colon + 1));
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
    }

    public boolean isSameLink(LinkAddress other) {
        return other != null && host.equals(other.host) && port == other.port;
    }

    public static String toShortString(LinkAddress link) {
        // A null link yields "null", so logs and EventReporter keys get text even for a missing
        // link.
        return link == null ? "null" : link.host + ":" + link.port;
    }

    @Override
    public String toString() {
        return "LinkAddress{" + host + ":" + port + ", type=" + linkType + ", preferred=" + preferred + '}';
    }
}
