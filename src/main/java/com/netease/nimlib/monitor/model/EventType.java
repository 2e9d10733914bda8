/*
 * The kind of an event that EventReporter reports.
 */
package com.netease.nimlib.monitor.model;

public enum EventType {
    kWebSocketProbe
}
