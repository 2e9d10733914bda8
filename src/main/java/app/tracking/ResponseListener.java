/*
 * Receives a request's result: JSON on success, an integer code on failure.
 */
package app.tracking;

import org.json.JSONObject;

public interface ResponseListener {

    void onSuccess(JSONObject json);

    void onFailure(int code);
}
