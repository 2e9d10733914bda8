package com.netease.nimlib.sdk.msg.model;

/**
 * A chat message of the IM SDK, as the presenter views pass it around.
 */
public interface IMMessage {
}
