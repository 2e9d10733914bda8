package com.netease.nimlib.monitor.model;

/**
 * The step of a connection that an event comes from.
 */
public enum ConnectStep {
    LINK
}
