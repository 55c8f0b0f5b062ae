// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// The dynamic links entry point.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.internal.e;

public abstract class b_2 {
    private static b_2 instance;

    public static synchronized b_2 a() {
        if (instance == null || ((e) instance).app != FirebaseApp.getInstance()) {
            instance = new e();
        }
        return instance;
    }

    /** A new link builder. */
    public a_2.b_2 b() {
        return new a_2.b_2((e) this);
    }

    /** The link the intent was opened with, or null. */
    public abstract Task<c_2> a(Intent intent);
}
