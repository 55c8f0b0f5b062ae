// Stand-in for Google Analytics v4 (its collection server is gone): send adds the tracking id,
// client id and screen name to the hit and, unless dry run is on, records it in the log under
// "GoogleAnalyticsStandIn" as a JSON object.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        this.analytics = analytics;
        fields.put("tid", trackingId);
        fields.put("cid", clientId);
    }

    public void setClientId(String clientId) {
        fields.put("cid", clientId);
    }

    public void setScreenName(String screenName) {
        fields.put("cd", screenName);
    }

    public void send(Map<String, String> hit) {
        if (analytics.isDryRunEnabled()) {
            return;
        }
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("GoogleAnalyticsStandIn", "hit " + new JSONObject(sent));
    }
}
