// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// What follows an activation.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.internal.f;

public class b_2 {
    public static OnSuccessListener<f> a(final a_2 config) {
        return activated -> Log.i("RemoteConfigStandIn", "activated " + activated.a);
    }
}
