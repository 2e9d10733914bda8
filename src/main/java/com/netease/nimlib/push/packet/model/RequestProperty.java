package com.netease.nimlib.push.packet.model;

import com.netease.nimlib.push.packet.marshal.Pack;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request's properties by integer tag; packed as their count (int), then each tag (int) and
 * value (string) in tag order.
 */
public class RequestProperty {
    private final Map<Integer, String> values = new TreeMap<>();

    public void put(int tag, String value) {
        values.put(tag, value);
    }

    public void marshal(Pack pack) {
        pack.putInt(values.size());
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            pack.putInt(entry.getKey());
            pack.putString(entry.getValue());
        }
    }
}
