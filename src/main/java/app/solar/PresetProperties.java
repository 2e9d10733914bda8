/*
 * One static map shared by the whole process; put and get handle single entries, addTo copies
 * every entry into an event's JSON.
 */
package app.solar;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties the SDK adds to every event (such as "_network_type"), kept in memory.
 */
public final class PresetProperties {
    /**
     * ConcurrentHashMap lets puts from other threads run while addTo iterates, and it rejects null
     * keys and values, so put with null throws.
     */
    private static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        PROPERTIES.put(key, value);
    }

    public static Object get(String key) {
        return PROPERTIES.get(key);
    }

    public static void addTo(JSONObject json) throws org.json.JSONException {
        for (Map.Entry<String, Object> entry : PROPERTIES.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }
}
