// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// The remote config: its fetched, active and default values, its fetch handler and its getters.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.ConfigCache;
import com.google.firebase.remoteconfig.internal.f;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.l;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class a_2 {
    private static a_2 instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    public final Executor b = TaskExecutors.MAIN_THREAD;
    /** Fetched values. */
    public final ConfigCache c = new ConfigCache();
    /** Active values. */
    public final ConfigCache d = new ConfigCache();
    /** Default values. */
    public final ConfigCache e = new ConfigCache();
    public final g f_3 = new g(b, c, app.getApplicationContext());
    public final l g = new l(d, e);

    public static synchronized a_2 a() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new a_2();
        }
        return instance;
    }

    /** Sets the default values. */
    public void a(Map<String, Object> defaults) {
        e.a(new f(new JSONObject(defaults), new Date()));
    }
}
