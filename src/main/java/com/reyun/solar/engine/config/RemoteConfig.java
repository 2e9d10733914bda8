package com.reyun.solar.engine.config;

/**
 * Remote configuration; this SDK build has none (SdkGlobal.getRemoteConfig returns null).
 */
public class RemoteConfig {
}
