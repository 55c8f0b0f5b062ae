// Stand-in for Google Analytics v4 (its collection server is gone): trackers build hits from what
// is set; see Tracker.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private final String clientId;
    private boolean dryRun;

    private GoogleAnalytics(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("google_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("cid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("cid", id).commit();
        }
        clientId = id;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, clientId);
    }

    /**
     * The flag is only stored here; in the real library dry run keeps hits from being sent, and
     * this stub sends none either way.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }
}
