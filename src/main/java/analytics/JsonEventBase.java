/*
 * Holds a JSON payload behind a getter, with no setter; PurchaseEvent extends it.
 */
package analytics;

import org.json.JSONObject;

public class JsonEventBase {
    public JSONObject eventJson;

    public JSONObject getEventJson() {
        return eventJson;
    }
}
