/*
 * Stand-in for the com.facebook graph library used by this SDK. Holds the JSON object the
 * stand-in GraphRequest computed (null when it knows nothing for the path).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * The JSON text, or "{}" when there is no JSON object.
     */
    @Override
    public String toString() {
        return jsonObject == null ? "{}" : jsonObject.toString();
    }
}
