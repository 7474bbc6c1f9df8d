/*
 * Stand-in for the com.facebook graph library used by this SDK. Nothing reaches any network:
 * executeAsync() answers on the main looper from what the stand-in knows. For the path
 * "/" + accessToken.getUserId() the answer is {"id": userId} (no other field, no email is
 * invented); any other path answers a GraphResponse whose JSON object is null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.getUserId() == null
                || !("/" + accessToken.getUserId()).equals(graphPath)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", accessToken.getUserId());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
