// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// The fetch handler: where fetches run, where fetched values go, and the fetch settings.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;

import java.util.concurrent.Executor;

public class g {
    public final Executor c;
    public final ConfigCache d;
    public final Metadata e;

    public g(Executor executor, ConfigCache fetched, Context context) {
        c = executor;
        d = fetched;
        e = new Metadata(context);
    }

    /** The fetch settings, such as "is_developer_mode_enabled". */
    public static class Metadata {
        public final android.content.SharedPreferences c;

        Metadata(Context context) {
            c = context.getSharedPreferences("frc_fetch_settings", Context.MODE_PRIVATE);
        }
    }
}
