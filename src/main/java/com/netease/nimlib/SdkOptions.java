package com.netease.nimlib;

import com.netease.nimlib.push.net.lbs.LinkConfig;

/**
 * The options the SDK is started with; each link handed out carries the link settings.
 */
public class SdkOptions {
    public LinkConfig linkConfig = new LinkConfig();

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }
}
