package com.netease.nimlib.monitor.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TCP login event: its fields by name, as they are reported.
 */
public class LoginEventModel {
    private final Map<String, Object> fields;

    public LoginEventModel(Map<String, Object> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(fields);
    }

    @Override
    public String toString() {
        return "LoginEventModel" + fields;
    }
}
