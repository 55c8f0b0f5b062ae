// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// One set of values: fetched, active or default.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCache {
    private f value;

    /** The values now, or null. */
    public synchronized f a() {
        return value;
    }

    /** The values now, as a task. */
    public synchronized Task<f> b() {
        return Tasks.forResult(value);
    }

    /** Replaces the values. */
    public synchronized Task<f> a(f container) {
        value = container;
        return Tasks.forResult(container);
    }
}
