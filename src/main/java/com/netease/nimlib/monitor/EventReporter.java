/*
 * Pairs connect steps with the events that follow them. recordLink stores a step under the link's
 * host:port text, and report takes that step out, builds an Event, logs it and hands it to the
 * current listener. Because report removes the step, a recorded step is used by one report only. A
 * report with no step recorded before it carries a null step.
 */
package com.netease.nimlib.monitor;

import com.netease.nimlib.log.core.base.LogUtil;
import com.netease.nimlib.monitor.model.ConnectStep;
import com.netease.nimlib.monitor.model.EventType;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports monitor events: each event carries the connect step last recorded for its link, and
 * goes to the log and to the listener that uploads events.
 */
public class EventReporter {
    public interface Listener {
        void onEvent(Event event);
    }

    public static class Event {
        public final String link;
        public final ConnectStep step;
        public final EventType type;
        public final int code;
        public final String detail;
        public final boolean success;

        Event(String link, ConnectStep step, EventType type, int code, String detail, boolean success) {
            this.link = link;
            this.step = step;
            this.type = type;
            this.code = code;
            this.detail = detail;
            this.success = success;
        }

        @Override
        public String toString() {
            return type + " " + link + " step=" + step + " code=" + code + " success=" + success + "\n" + detail;
        }
    }

    /**
     * Keyed by LinkAddress.toShortString, so links with the same host and port share an entry, a
     * null link uses the key "null", and a newer step replaces an older one.
     */
    private static final Map<String, ConnectStep> linkSteps = new ConcurrentHashMap<>();
    private static volatile Listener listener;

    public static void setListener(Listener listener) {
        EventReporter.listener = listener;
    }

    public static void recordLink(LinkAddress link, ConnectStep step) {
        linkSteps.put(LinkAddress.toShortString(link), step);
    }

    public static void report(LinkAddress link, EventType type, int code, String detail, boolean success) {
        String key = LinkAddress.toShortString(link);
        Event event = new Event(key, linkSteps.remove(key), type, code, detail, success);
        LogUtil.d("EventReporter", event.toString());
        // The listener is read once into a local, so a setListener on another thread between the
        // check and the call cannot leave a null to call.
        Listener current = listener;
        if (current != null) {
            current.onEvent(event);
        }
    }
}
