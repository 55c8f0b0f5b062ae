// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// What follows a fetch: the fetch itself has no result.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.f;

public class c_2 {
    public static SuccessContinuation<f, Void> a() {
        return fetched -> Tasks.forResult(null);
    }
}
