package com.netease.nimlib.sdk.msg.model;

/**
 * The direction of a message history query from its anchor message.
 */
public enum QueryDirectionEnum {
}
