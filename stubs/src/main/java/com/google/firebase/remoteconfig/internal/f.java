// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// A set of values and the time they were fetched or set.
package com.google.firebase.remoteconfig.internal;

import java.util.Date;

import org.json.JSONObject;

public class f {
    public final JSONObject a;
    public final Date b;

    public f(JSONObject values, Date time) {
        a = values;
        b = time;
    }
}
