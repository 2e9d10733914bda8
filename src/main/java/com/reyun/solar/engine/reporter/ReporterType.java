package com.reyun.solar.engine.reporter;

import app.network.NetworkSender;
import app.tracking.SdkGlobal;

/**
 * How stored events leave the device: NETWORK hands them to the SDK's sender.
 */
public enum ReporterType {
    NETWORK;

    public NetworkSender getReporter() {
        return SdkGlobal.getInstance().sender;
    }
}
