package com.netease.nimlib.push.net.lbs;

/**
 * The link settings from the SDK options that a link carries; this part of the SDK reads none.
 */
public class LinkConfig {
}
